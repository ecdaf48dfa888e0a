/*
 * Renders one destination pack row as a full-width card. It derives the row's downloaded,
 * downloading and owned flags from shared Compose state, then hands them to
 * PreloadScreenColumnContent along with the scope and the download marker. The State values are
 * read inside the composable, so the row recomposes when they change.
 */
package flight.mode

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import java.util.Locale

import kotlinx.coroutines.CoroutineScope

class PackListItemContent(
    private val items: List<DestinationPackStatus>,
    private val downloadedPacks: State<Map<String, Any?>>,
    private val downloadingPackCode: MutableState<String?>,
    private val isPremium: State<Boolean>,
    private val purchasedDestinations: State<Set<String>>,
    private val context: Context,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        val pack = items[index]

        // The lowercased code is compared with the download marker and passed on. The
        // downloaded-pack and purchase lookups use the uppercased form instead, so "Tyo" becomes
        // "tyo" here and "TYO" for the map and set.
        val code = pack.destination.lowercase(Locale.ROOT)
        val isDownloaded = downloadedPacks.value.containsKey(code.uppercase(Locale.ROOT))
        val isDownloading = downloadingPackCode.value == code
        // Premium status owns every pack, whatever has been purchased individually.
        val isOwned = isPremium.value || purchasedDestinations.value.contains(code.uppercase(Locale.ROOT))

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = AppColors.SurfaceDark),
            content = {
                PreloadScreenColumnContent(
                isDownloaded = isDownloaded,
                code = code,
                isDownloading = isDownloading,
                owned = isOwned,
                context = context,
                scope = scope,
                pack = pack,
                downloadingPackCode = downloadingPackCode
            ).run { invoke() }
            }
        )
    }
}
