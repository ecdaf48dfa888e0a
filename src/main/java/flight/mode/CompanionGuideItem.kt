/*
 * Renders one destination-guide row on the companion screen, based on whether that destination's
 * pack is among the downloaded packs. A downloaded pack shows what the guide covers and no button.
 * A missing pack shows a prompt to preload and a download button label. The click action built by
 * CompanionDownloadAction is chosen by that same flag.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController

import flight.mode.services.LanguageManager
import flight.mode.services.MarketplaceCatalog

import java.util.Locale

internal class CompanionGuideItem(
    private val items: List<String>,
    private val navController: NavController,
    private val downloadedPacks: State<Map<String, Any?>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val destination = items[index]
        // Reading the state's value here recomposes the row when the downloaded packs map changes.
        val packs = downloadedPacks.value
        // Locale.ROOT keeps the uppercasing the same on every device locale, so the lookup key
        // matches the uppercase pack keys.
        val dest = destination.uppercase(Locale.ROOT)
        // Example: "nrt" is looked up as "NRT", while the detail strings still show the
        // destination as given.
        val downloaded = packs.containsKey(dest)
        CompanionRow(
            title = MarketplaceCatalog.destinationDisplayName(destination) + " " + LanguageManager.t("小導遊"),
            detail = if (downloaded) {
                String.format(
                    LanguageManager.t("%s · 目的地導遊 · 行程、交通、落地清單"),
                    destination
                )
            } else {
                String.format(
                    LanguageManager.t("%s · 尚未下載 · 點擊前往預載"),
                    destination
                )
            },
            icon = Icons.Default.LocationOn,
            accent = AppColors.NeonBlue,
            buttonLabel = if (downloaded) null else LanguageManager.t("去下載"),
            onClick = remember(downloaded, navController) {
                // Keyed on downloaded, so the action is rebuilt when the pack arrives or is
                // removed.
                CompanionDownloadAction(downloaded, navController)
            }
        )
    }
}
