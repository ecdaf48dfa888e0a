/*
 * Renders one row of a lazy list of purchasable stories. Paid stories are locked for users who are
 * not premium. Each row shows the title, the description and a badge. Its click action is a
 * PaywallOrSetupAction that either opens the paywall or stores a pending story setup.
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

internal class LockedStoryItem(
    private val items: List<ScriptProduct>,
    private val navController: NavController,
    private val popTo: String,
    private val isPremium: State<Boolean>,
    private val pending: MutableState<PendingStorySetup?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val s = items[index]
        // Paid stories stay locked unless the user is premium
        val locked = !s.isFree && !isPremium.value
        // Free stories get a fixed translated label, and paid ones always show their price, even
        // once unlocked.
        val badge = if (s.isFree) LanguageManager.t("\u514d\u8cbb") else s.displayPrice
        // The action is rebuilt only when the lock state, controller, story or popTo changes. The
        // pending state is not a key.
        val onClick = remember(locked, navController, s, popTo) {
            PaywallOrSetupAction(locked, navController, s, popTo, pending)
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
