package flight.mode

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

/**
 * legacyQuery is the only plain value, so a changed query needs a new instance. Four states hold
 * String and five hold Boolean.
 */
private class MainActivityLambda75(private val activeTheme: State<String>,private val controller: NavController,private val context: Context,private val coroutineScope: CoroutineScope,private val legacyProfileName: MutableState<String>,private val legacyProfileEmail: MutableState<String>,private val legacyProfilePhoneNumber: MutableState<String>,private val legacyQuery: String,private val selectedTabIndex_legacy: MutableState<Int>,private val controlsPortrait_legacy: MutableState<Boolean>,private val showLegacyProfileMenu: MutableState<Boolean>,private val showAiLegacyModeDialog_legacy: MutableState<Boolean>,private val sortMenuExpanded_legacy: MutableState<Boolean>,private val sortOrder_legacy: MutableState<String>,private val isSearchExpanded_legacy: MutableState<Boolean>) : Function3<LazyItemScope, Composer?, Int, Unit> {
/**
 * Because so many arguments share types, the order here must mirror mainActivityContent75 exactly,
 * or the compiler will not catch the mismatch.
 */
override fun invoke(
        p1: LazyItemScope,
        p2: Composer?,
        p3: Int
    ) = mainActivityContent75(activeTheme, controller, context, coroutineScope, legacyProfileName, legacyProfileEmail, legacyProfilePhoneNumber, legacyQuery, selectedTabIndex_legacy, controlsPortrait_legacy, showLegacyProfileMenu, showAiLegacyModeDialog_legacy, sortMenuExpanded_legacy, sortOrder_legacy, isSearchExpanded_legacy, p1, p2, p3)
}
