/*
 * Click handler that sends locked stories to the paywall route. Otherwise it stores a pending
 * setup built from the script and popTo.
 */
package flight.mode

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import flight.mode.services.ScriptProduct

internal class PaywallOrSetupAction(
    private val locked: Boolean,
    private val navController: NavController,
    private val script: ScriptProduct,
    private val popTo: String,
    private val pending: MutableState<PendingStorySetup?>
) : () -> Unit {
    override fun invoke() = onClick()
    fun onClick() {
        if (locked) {
            // When locked, pending is left unchanged.
            navController.navigate("paywall")
        } else {
            pending.value = pendingFromScript(script, popTo)
        }
    }
}
