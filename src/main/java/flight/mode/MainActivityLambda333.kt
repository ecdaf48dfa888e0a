package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

/**
 * conflictMessages_legacy is a plain list fixed per instance. isPortrait_legacy holds an Int here,
 * not a Boolean.
 */
private class MainActivityLambda333(private val controller: NavController,private val characterName_legacy_: State<String>,private val selectedPills_legacy: State<Set<String>>,private val isPremium: State<Boolean>,private val context: Context,private val coroutineScope: CoroutineScope,private val isPortrait_legacy: MutableIntState,private val conflictMessages_legacy: List<String>) : Function3<PaddingValues, Composer?, Int, Unit> {
/**
 * Passes everything through in declaration order, with the Composer and int last.
 */
override fun invoke(
        p1: PaddingValues,
        p2: Composer?,
        p3: Int
    ) = mainActivityContent333(controller, characterName_legacy_, selectedPills_legacy, isPremium, context, coroutineScope, isPortrait_legacy, conflictMessages_legacy, p1, p2, p3)
}
