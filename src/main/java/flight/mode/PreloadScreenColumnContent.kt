/*
 * Draws one destination pack's entry inside a Compose column: a title and a details line on the
 * left, and on the right one control chosen from the downloaded, downloading and owned flags given
 * at construction. Delete calls DestinationPackManager directly. Purchase and download clicks go
 * to PurchaseClickAction and PackDownloadAction objects, which are built with the context and
 * coroutine scope. The download action also gets the shared downloadingPackCode state. Because
 * invoke extends ColumnScope, it can only be called from inside a column.
 */
package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager
import kotlinx.coroutines.CoroutineScope

/**
 * The flags are plain values fixed at construction, so a change in status shows only when the
 * caller supplies a new instance. downloadingPackCode is the one mutable state passed through.
 */
class PreloadScreenColumnContent(
    private val isDownloaded: Boolean,
    private val code: String,
    private val isDownloading: Boolean,
    private val owned: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val pack: DestinationPackStatus,
    private val downloadingPackCode: MutableState<String?>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this text column only the width left after the button is
                // measured, so a long title is squeezed or wrapped rather than pushing the button
                // out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // If city is null, the destination is shown twice; for example, destination
                    // "TPE" with no city reads "TPE (TPE)".
                    Text(
                        "${pack.city ?: pack.destination} (${pack.destination})",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Both labels are looked up through LanguageManager.t, but the "15 HKD" price
                    // is fixed text, not a field of the pack.
                    Text(
                        "${LanguageManager.t("收錄文檔數")}: ${pack.documentCount} • ${LanguageManager.t("資源包")} 15 HKD",
                        color = AppColors.TextSecondary,
                        fontSize = 11.sp,
                    )
                }
                // The order of checks decides precedence: a downloaded pack always shows Delete,
                // even if it is also flagged downloading or not owned, and the spinner wins over
                // Purchase. Download appears only when the pack is owned, not downloaded and not
                // downloading.
                if (isDownloaded) {
                    // remember(code) keeps the same click lambda across recompositions and builds
                    // a new one only when code changes.
                    Button(
                        onClick = remember(code) { { DestinationPackManager.deletePack(code) } },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF3B1F1F),
                        ),
                    ) {
                        ComposableSingletonsMainActivityKt.downloadedDeleteButtonContent(this)
                    }
                } else if (isDownloading) {
                    // The spinner takes no clicks, so while a pack is downloading no delete,
                    // purchase or download can be started from this row.
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        color = AppColors.NeonBlue,
                    )
                } else if (!owned) {
                    // The purchase action object is rebuilt whenever the context, code or scope
                    // changes, and is otherwise reused.
                    Button(
                        onClick = remember(context, code, scope) { PurchaseClickAction(context, code, scope) },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AppColors.PremiumGold,
                        ),
                    ) {
                        ComposableSingletonsMainActivityKt.purchaseButtonContent(this)
                    }
                } else {
                    Button(
                        onClick = remember(code, scope, context) {
                            // This is the only action here that is handed downloadingPackCode, the
                            // MutableState shared with the caller.
                            PackDownloadAction(
                                code,
                                scope,
                                downloadingPackCode,
                                context
                            )
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AppColors.PrimaryAccent,
                        ),
                    ) {
                        ComposableSingletonsMainActivityKt.downloadPackButtonContent(this)
                    }
                }
            }
        }
    }
}
