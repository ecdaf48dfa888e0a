package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import flight.mode.services.AIMode

// Card content for one AI mode in the companion selector list.
internal class AIModeItem(private val items: List<AIMode>, private val navController: NavController) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The select action is remembered per mode and controller and is rebuilt only when either
        // of them changes.
        ModeCard(items[index], remember(items[index], navController) { ModeSelectAction(navController, items[index]) })
    }
}
