package flight.mode

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavController
import flight.mode.services.AIMode

/**
 * searchQuery and both category lists are plain values captured at construction, so new values
 * reach the content only through a new instance. The State fields are read live.
 */
private class MainActivityLambda14(private val controller: NavController,private val mode: AIMode,private val searchQuery: String,private val filteredCategories: List<AIModeCategory>,private val isSearchActive: State<Boolean>,private val moreMenuExpanded: State<Boolean>,private val moreMenuTopCategories: List<AIModeCategory>,private val showBubbleDialog: MutableState<Boolean>,private val searchFocus: MutableState<FocusRequester>,private val browserTrigger: MutableState<BubblePosition>,private val moreMenuTrigger: MutableState<BubblePosition>) : Function3<PaddingValues, Composer?, Int, Unit> {
/**
 * Arguments go by position: browserTrigger and moreMenuTrigger are both
 * MutableState<BubblePosition>, so swapping them still compiles but moves the wrong bubble.
 */
override fun invoke(
        p1: PaddingValues,
        p2: Composer?,
        p3: Int
    ) = mainActivityContent14(controller, mode, searchQuery, filteredCategories, isSearchActive, moreMenuExpanded, moreMenuTopCategories, showBubbleDialog, searchFocus, browserTrigger, moreMenuTrigger, p1, p2, p3)
}
