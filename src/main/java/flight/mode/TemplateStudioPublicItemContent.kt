/*
 * Renders one row of the public template list, picked by index. It shows a PublicTemplateCard
 * whose only action opens the template, and it builds no delete or share callbacks.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import flight.mode.services.SharedStoryTemplate
import kotlinx.coroutines.CoroutineScope

internal class TemplateStudioPublicItemContent(
    private val items: List<SharedStoryTemplate>,
    private val scope: CoroutineScope,
    private val navController: NavController,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val template = items[index]
        // The callback is remembered on scope, navController and template, so recomposition keeps
        // the same object until one of them changes.
        val onOpen = remember(scope, navController, template) {
            StartFromTemplateAction(template, scope, navController)
        }
        PublicTemplateCard(
            template = template,
            onOpen = onOpen,
        )
    }
}
