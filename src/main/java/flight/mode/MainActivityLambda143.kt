package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import flight.mode.services.AIMode
import kotlinx.coroutines.CoroutineScope

/**
 * listState is star-projected, so its value type is never checked here. confirmDeleteCollection,
 * showDynTrendInputDialog and showTrendLimitDialog all share MutableState<String?>.
 */
private class MainActivityLambda143(private val mode: AIMode,private val coroutineScope: CoroutineScope,private val listState: State<*>,private val controller: NavController,private val confirmDeleteCollection: MutableState<String?>,private val selectedCatForSubtopic: MutableState<AIModeCategory?>,private val catPickerTrend: MutableState<AIModeCategory?>,private val showDynTrendInputDialog: MutableState<String?>,private val dynTrendPinInput: MutableState<String>,private val dynTrendResults: MutableState<List<GoogleTrendTerm>>,private val dynTrendIsLoading: MutableState<Boolean>,private val showTrendLimitDialog: MutableState<String?>,private val showAgeConsentDialog: MutableState<Boolean>) : Function3<LazyItemScope, Composer?, Int, Unit> {
/**
 * These same-typed states are passed by position, so their order must match mainActivityContent143
 * exactly. Two AIModeCategory? states also sit next to each other.
 */
override fun invoke(
        p1: LazyItemScope,
        p2: Composer?,
        p3: Int
    ) = mainActivityContent143(mode, coroutineScope, listState, controller, confirmDeleteCollection, selectedCatForSubtopic, catPickerTrend, showDynTrendInputDialog, dynTrendPinInput, dynTrendResults, dynTrendIsLoading, showTrendLimitDialog, showAgeConsentDialog, p1, p2, p3)
}
