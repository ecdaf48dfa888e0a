/*
 * Click handler for story rows that depend on a resource pack. If the story is owned, it stores a
 * pending setup built by pendingFromScript. Otherwise it navigates to the market route.
 */
package flight.mode

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import flight.mode.services.ScriptProduct

internal class OwnedStoryAction(
    private val owned: Boolean,
    private val script: ScriptProduct,
    private val popTo: String,
    private val navController: NavController,
    private val pending: MutableState<PendingStorySetup?>
) : () -> Unit {
    override fun invoke() = onClick()
    fun onClick() {
        if (owned) {
            // Setting this state is the whole effect; no navigation happens here.
            pending.value = pendingFromScript(script, popTo)
        } else {
            navController.navigate("market")
        }
    }
}
