/*
 * Renders one row of shared story templates. Rows are never locked and always show the same
 * translated badge. Clicking stores a pending setup through SharedStoryTemplateAction.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import flight.mode.services.LanguageManager
import flight.mode.services.SharedStoryTemplate

internal class SharedStoryItem(
    private val items: List<SharedStoryTemplate>,
    private val popTo: String,
    private val pending: MutableState<PendingStorySetup?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val tpl = items[index]
        // Falls back to the topic when the template has no description
        val desc = tpl.description.ifBlank { tpl.topic }
        // Keyed on template and popTo only, so the same action survives recomposition while those
        // stay equal.
        val onClick = remember(tpl, popTo) {
            SharedStoryTemplateAction(tpl, popTo, pending)
        }
        StoryPickRow(
            tpl.title,
            desc,
            LanguageManager.t("免費"),
            false,
            onClick
        )
    }
}
