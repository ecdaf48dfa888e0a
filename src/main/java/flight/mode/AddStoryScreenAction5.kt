/*
 * Invoking this function object turns its captured template and pop-to target into a pending story
 * setup held in observable Compose state.
 */
package flight.mode

import androidx.compose.runtime.MutableState
import flight.mode.services.SharedStoryTemplate

private class AddStoryScreenAction5(private val template: SharedStoryTemplate,private val effectivePopTo: String,private val pendingStorySetup: MutableState<PendingStorySetup?>) : () -> Unit {
/**
 * Assigning the state value replaces any previously pending setup, including null.
 */
override fun invoke() { pendingStorySetup.value = pendingFromTemplate(template, effectivePopTo) }
 }
