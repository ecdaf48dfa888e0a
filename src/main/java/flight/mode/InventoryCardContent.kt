/*
 * Draws one row of an inventory card: a tinted location icon, then a column with the destination's
 * display name and a status line. The ready flag picks which of two status texts follows the code.
 * All visible text comes from MarketplaceCatalog and LanguageManager.t.
 */
package flight.mode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import flight.mode.services.LanguageManager
import flight.mode.services.MarketplaceCatalog

/**
 * Declared on ColumnScope so the row sits inside a caller's Column. The same code is both mapped
 * to a display name and shown raw on the second line.
 */
@Composable
fun ColumnScope.InventoryCardContent(code: String, ready: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.LocationOn, null, tint = Color(0xFFB388FF))
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1f gives this column all the row width left after the icon and the 12dp spacer,
        // which keeps long names inside the card.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val cityDisplayName = MarketplaceCatalog.destinationDisplayName(code)
            Text(
                "$cityDisplayName ${LanguageManager.t("小導遊")}",
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            
            val statusText = if (ready) {
                LanguageManager.t("資源包已就緒")
            } else {
                LanguageManager.t("尚未下載，請至預載頁面下載")
            }
            
            Text(
                "$code · $statusText",
                color = AppColors.TextSecondary, 
                fontSize = 12.sp
            )
        }
    }
}
