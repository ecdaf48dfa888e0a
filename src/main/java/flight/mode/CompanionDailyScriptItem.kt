/*
 * Renders one daily template row in a lazy list. It reads the template at the given index, shows
 * its title with the description or topic, tags it with the translated daily label, and on click
 * hands the template to pending through CompanionScriptAction.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import flight.mode.services.LanguageManager
import flight.mode.services.SharedStoryTemplate

internal class CompanionDailyScriptItem(
    private val items: List<SharedStoryTemplate>,
    private val pending: MutableState<SharedStoryTemplate?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; the caller passes items.size as the item count.
        val tpl = items[index]
        // A blank description falls back to the topic. The click action is remembered per
        // template, so a new tpl at this index gets a fresh action.
        CompanionScriptRow(
            title = tpl.title,
            detail = tpl.description.ifBlank { tpl.topic },
            tag = LanguageManager.t("每日"),
            onClick = remember(tpl) { CompanionScriptAction(tpl, pending) }
        )
    }
}
