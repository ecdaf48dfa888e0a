/*
 * Packages a template-start click as a reusable function object that builds a pending story setup.
 */
package flight.mode

import androidx.compose.runtime.MutableState
import flight.mode.services.SharedStoryTemplate

/**
 * Calling this replaces whatever setup was pending. The template and effectivePopTo captured here
 * decide the result.
 */
internal class SharedStoryTemplateAction(private val template: SharedStoryTemplate,private val effectivePopTo: String,private val pendingStorySetup: MutableState<PendingStorySetup?>) : () -> Unit {
/**
 * pendingFromTemplate builds the value on each call, so repeated clicks produce fresh setups.
 */
override fun invoke() { pendingStorySetup.value = pendingFromTemplate(template, effectivePopTo) }
 }
