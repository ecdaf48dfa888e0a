package flight.mode

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import flight.mode.services.SharedStoryTemplate

/**
 * Takes no receiver scope. setup is fixed per instance, while the three states are shared with the
 * caller and writable by the content.
 */
private class MainActivityLambda228(private val addToCollection: (SharedStoryTemplate?) -> Unit,private val setup: PendingStorySetup,private val peekRowExpanded: MutableState<String?>,private val showPeekStoryInfoSheet: MutableState<SharedStoryTemplate?>,private val showPremiumDialog: MutableState<Boolean>) : Function2<Composer?, Int, Unit> {
override fun invoke(p1: Composer?, p2: Int)=mainActivityContent228(addToCollection,setup,peekRowExpanded,showPeekStoryInfoSheet,showPremiumDialog,p1, p2)
 }
