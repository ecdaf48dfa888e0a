/*
 * Renders one row of a story list where each story depends on its bundled destination. Ownership
 * is decided by owns() from the premium flag, the set of purchased destinations and that
 * destination. Owned rows are unlocked and have no badge. Other rows are locked, show a translated
 * badge and send clicks to the market.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import flight.mode.services.LanguageManager
import flight.mode.services.ScriptProduct

internal class OwnedStoryItem(
    private val items: List<ScriptProduct>,
    private val popTo: String,
    private val navController: NavController,
    private val isPremium: State<Boolean>,
    private val purchasedDestinations: State<Set<String>>,
    private val pending: MutableState<PendingStorySetup?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val s = items[index]
        // A story without a bundled destination is checked as an empty string.
        val dest = s.bundledDestination.orEmpty()
        val own = owns(isPremium, purchasedDestinations, dest)
        val badge = if (own) null else LanguageManager.t("\u9700\u8cc7\u6e90\u5305")
        val locked = !own
        // Recreated only when ownership, story, popTo or controller changes, so recomposition
        // keeps the same click object.
        val onClick = remember(own, s, popTo, navController) {
            OwnedStoryAction(own, s, popTo, navController, pending)
        }
        StoryPickRow(
            s.title,
            s.description,
            badge,
            locked,
            onClick
        )
    }
}
