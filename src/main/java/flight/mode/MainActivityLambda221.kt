package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope

/**
 * editNameMemoir, editEmailMemoir and testResultMemoir are all MutableState<String>. If they are
 * reordered, the code compiles but writes go to the wrong field.
 */
private class MainActivityLambda221(private val controller: NavController,private val coroutineScope: CoroutineScope,private val context: Context,private val editNameMemoir: MutableState<String>,private val editEmailMemoir: MutableState<String>,private val memoirProg: MutableFloatState,private val profilePhotoUriMemoir: MutableState<String?>,private val testResultMemoir: MutableState<String>) : Function3<ColumnScope, Composer?, Int, Unit> {
/**
 * The captured values come first, then the Composer and int unchanged.
 */
override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int)=mainActivityContent221(controller,coroutineScope,context,editNameMemoir,editEmailMemoir,memoirProg,profilePhotoUriMemoir,testResultMemoir,p1, p2, p3)
 }
