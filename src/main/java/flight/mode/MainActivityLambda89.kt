package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

/**
 * The seven legacySek flags are all MutableState<Boolean> and go out in numbered order. Reordering
 * them compiles but changes which flag the content reads.
 */
private class MainActivityLambda89(private val activeTheme: State<String>,private val controller: NavController,private val context: Context,private val coroutineScope: CoroutineScope,private val legacySek_1: MutableState<Boolean>,private val legacySek_2: MutableState<Boolean>,private val legacySek_3: MutableState<Boolean>,private val legacySek_4: MutableState<Boolean>,private val legacySek_5: MutableState<Boolean>,private val legacySek_6: MutableState<Boolean>,private val legacySek_7: MutableState<Boolean>,private val legacyQuery: String,private val legacyShowDialog: MutableState<Boolean>,private val legacySortOrder: MutableState<String>,private val legacyIsGenerating: MutableState<Boolean>) : Function3<PaddingValues, Composer?, Int, Unit> {
/**
 * legacyQuery is fixed per instance, while the dialog, sort and generating states are read live.
 */
override fun invoke(
        p1: PaddingValues,
        p2: Composer?,
        p3: Int
    ) = mainActivityContent89(activeTheme, controller, context, coroutineScope, legacySek_1, legacySek_2, legacySek_3, legacySek_4, legacySek_5, legacySek_6, legacySek_7, legacyQuery, legacyShowDialog, legacySortOrder, legacyIsGenerating, p1, p2, p3)
}
