/*
 * A no-argument callback that, when invoked, builds a pending story setup from its captured
 * template and pop-to target and publishes it through shared Compose state.
 */
package flight.mode

import androidx.compose.runtime.MutableState
import flight.mode.services.SharedStoryTemplate

private class AddStoryScreenAction11(private val template: SharedStoryTemplate,private val effectivePopTo: String,private val pendingStorySetup: MutableState<PendingStorySetup?>) : () -> Unit {
/**
 * Overwrites any setup already pending, so the most recent invocation wins.
 */
override fun invoke() { pendingStorySetup.value = pendingFromTemplate(template, effectivePopTo) }
 }
