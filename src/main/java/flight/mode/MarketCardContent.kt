/*
 * Draws one marketplace card row for a destination resource pack, with a weighted text column on
 * the left and an action button on the right. The text and the button read the same two flags and
 * check downloaded before owned, so a pack that is both shows its downloaded state. The button
 * either moves to another route or starts a pack download for the given code in the caller's
 * coroutine scope.
 */
package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager
import flight.mode.services.ResourcePackProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This extends ColumnScope, so it must be called from inside a Column's content.
 */
@Composable
internal fun ColumnScope.MarketCardContent(
    product: ResourcePackProduct,
    owned: Boolean,
    downloaded: Boolean,
    context: Context,
    code: String,
    scope: CoroutineScope,
    navController: NavController
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text all the width the button leaves free, so long descriptions wrap
        // instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                product.city + " " + LanguageManager.t("小導遊"),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            // An owned pack shows the owned label in green instead of its price; otherwise the
            // display price shows in gold.
            Text(
                text = if (owned) LanguageManager.t("已擁有") else product.displayPrice,
                color = if (owned) AppColors.SuccessGreen else AppColors.PremiumGold,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            // Order matters here: a pack that is downloaded and also owned gets the downloaded
            // text, not the download prompt.
            Text(
                text = when {
                    downloaded -> LanguageManager.t("資源包已下載")
                    owned -> LanguageManager.t("已擁有 · 點擊下載目的地資源包")
                    else -> LanguageManager.t("用同一離線 AI 化身當地導遊：交通匯率、在地故事。")
                },
                color = AppColors.TextSecondary,
                fontSize = 12.sp
            )
        }
        MarketButton(product, owned, downloaded, context, code, scope, navController)
    }
}

@Composable
private fun MarketButton(
    product: ResourcePackProduct,
    owned: Boolean,
    downloaded: Boolean,
    context: Context,
    code: String,
    scope: CoroutineScope,
    navController: NavController
) {
    // Only a downloaded pack turns the button green; owned and unowned packs both use the accent
    // color.
    val buttonColor = when {
        downloaded -> AppColors.SuccessGreen
        owned -> AppColors.PrimaryAccent
        else -> AppColors.PrimaryAccent
    }
    // The click branches follow the same downloaded, owned, else order as the labels, so each
    // label matches what the click does.
    Button(
        onClick = {
            if (downloaded) {
                navController.navigate("active_status")
            } else if (owned) {
                // This re-checks the manager by code at click time, so the click does nothing if
                // the pack is already recorded there while the downloaded flag is still false.
                if (!DestinationPackManager.hasDownloaded(code)) {
                    // The download runs in the caller-supplied scope, so the click handler returns
                    // at once without waiting for it.
                    scope.launch {
                        DestinationPackManager.downloadPack(code)
                    }
                }
            } else {
                // Unowned packs navigate to the strategy route; no purchase call happens in this
                // handler.
                navController.navigate("strategy")
            }
        },
        colors = ButtonDefaults.buttonColors(containerColor = buttonColor)
    ) {
        // The label uses the same precedence as the click branches above.
        val buttonText = when {
            downloaded -> LanguageManager.t("隨時在地 AI 可用")
            owned -> LanguageManager.t("下載資源包")
            else -> LanguageManager.t("購買資源包")
        }
        Text(buttonText)
    }
}
