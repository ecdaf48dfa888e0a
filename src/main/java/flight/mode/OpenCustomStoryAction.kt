/*
 * Click action that opens the custom story form for a script product.
 */
package flight.mode

import androidx.navigation.NavController
import flight.mode.services.AIMode
import flight.mode.services.ScriptAudience
import flight.mode.services.ScriptProduct

internal class OpenCustomStoryAction(private val navController: NavController, private val script: ScriptProduct) : () -> Unit {
    override fun invoke() {
        // Romance scripts use the spicy tale mode, and every other audience uses boredom.
        navController.navigate("custom/${(if (script.audience == ScriptAudience.ROMANCE) AIMode.SPICY_TALE else AIMode.BOREDOM).rawValue}")
    }
}
