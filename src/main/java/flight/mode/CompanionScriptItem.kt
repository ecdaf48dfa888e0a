/*
 * Turns a list index into a row for one story template, with a click action that shares the
 * caller's pending-template state.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import flight.mode.services.LanguageManager
import flight.mode.services.SharedStoryTemplate

// Row content for one shared story template in the companion selector list.
internal class CompanionScriptItem(private val items: List<SharedStoryTemplate>, private val pending: MutableState<SharedStoryTemplate?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tpl: SharedStoryTemplate = items[index]
        // A blank description falls back to the audience label, and the action is remembered per
        // template so recomposition reuses it.
        CompanionScriptRow(tpl.title, if (tpl.description.isBlank()) tpl.audienceLabel else tpl.description, LanguageManager.t(if (tpl.isPublic) "公開" else "私人"), remember(tpl) { CompanionScriptAction(tpl, pending) })
    }
}
