package flight.mode

import android.graphics.Bitmap
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.navigation.NavController
import flight.mode.services.AIMode
import kotlinx.coroutines.CoroutineScope

/**
 * cfCharacterNew, cfFoorNew, cfButler and cfCustom are all MutableState<String>. A reorder
 * compiles, but edits land in the wrong field.
 */
private class MainActivityLambda335(private val mode: AIMode,private val activeTheme: State<String>,private val controller: NavController,private val coroutineScope: CoroutineScope,private val cfCharacterNew: MutableState<String>,private val cfFoorNew: MutableState<String>,private val cfButler: MutableState<String>,private val cfCustom: MutableState<String>,private val cfMith: MutableState<Offset>,private val cfCustomOrigBitmap: MutableState<Bitmap?>,private val mithValue: MutableState<String?>,private val isPortrait_legacy: MutableState<Boolean>,private val showPromoDialog_legacy: MutableState<Boolean>) : Function3<PaddingValues, Composer?, Int, Unit> {
/**
 * cfCustomOrigBitmap and mithValue may hold null, and they are passed on as they are.
 */
override fun invoke(
        p1: PaddingValues,
        p2: Composer?,
        p3: Int
    ) = mainActivityContent335(mode, activeTheme, controller, coroutineScope, cfCharacterNew, cfFoorNew, cfButler, cfCustom, cfMith, cfCustomOrigBitmap, mithValue, isPortrait_legacy, showPromoDialog_legacy, p1, p2, p3)
}
