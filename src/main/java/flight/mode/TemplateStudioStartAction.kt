/*
 * A private no-argument callback that starts a story from the held template through
 * startFromTemplate, using the stored scope and navController.
 */
package flight.mode

import androidx.navigation.NavController
import flight.mode.services.SharedStoryTemplate
import kotlinx.coroutines.CoroutineScope

private class TemplateStudioStartAction(
    private val template: SharedStoryTemplate,
    private val scope: CoroutineScope,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        startFromTemplate(scope, navController, template)
    }
}
