package flight.mode

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController

/**
 * categories and adminCategories are plain lists, so updates need a new instance. pickerSelected
 * is read-only here, and the rest are writable.
 */
private class MainActivityLambda301(private val controller: NavController,private val categories: List<AIModeCategory>,private val pickerSelected: State<AIModeCategory?>,private val dropdownExpanded: MutableIntState,private val adminCategories: List<AIModeCategory>,private val showDeleteConfirmation: MutableState<AIModeCategory?>,private val showPremiumDialog: MutableState<Boolean>,private val showPromoEmail: MutableState<Boolean>,private val cloudPublicOn: MutableState<Boolean>,private val showCategoryPicker: MutableState<Boolean>) : Function3<PaddingValues, Composer?, Int, Unit> {
/**
 * Four MutableState<Boolean> fields are passed by position, so their order must match.
 */
override fun invoke(p1: PaddingValues, p2: Composer?, p3: Int)=mainActivityContent301(controller,categories,pickerSelected,dropdownExpanded,adminCategories,showDeleteConfirmation,showPremiumDialog,showPromoEmail,cloudPublicOn,showCategoryPicker,p1, p2, p3)
 }
