package flight.mode

import androidx.compose.runtime.MutableState
import flight.mode.services.SharedStoryTemplate

/**
 * Calling this replaces whatever setup was pending. The template and effectivePopTo captured here
 * decide the result.
 */
internal class AddStoryScreenAction3(private val template: SharedStoryTemplate,private val effectivePopTo: String,private val pendingStorySetup_editor_text_name__question_text_: MutableState<PendingStorySetup?>) : () -> Unit {
override fun invoke() { pendingStorySetup_editor_text_name__question_text_.value = pendingFromTemplate(template, effectivePopTo) }
 }
