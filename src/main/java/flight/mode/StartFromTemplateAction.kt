/*
 * Callback with no arguments that passes the captured template, scope and navigation controller to
 * startFromTemplate when invoked.
 */
package flight.mode

import androidx.navigation.NavController
import flight.mode.services.SharedStoryTemplate
import kotlinx.coroutines.CoroutineScope

internal class StartFromTemplateAction(private val template: SharedStoryTemplate, private val scope: CoroutineScope, private val navController: NavController) : () -> Unit {
    override fun invoke() {
        startFromTemplate(scope, navController, template)
    }
}
