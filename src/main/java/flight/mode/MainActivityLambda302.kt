package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import flight.mode.services.AIMode
import kotlinx.coroutines.CoroutineScope

/**
 * isDynTrendsLoading, dynamicTrends and dynTrendSearchQuery are plain values captured at
 * construction, so a reload or a new query shows only through a new instance.
 */
private class MainActivityLambda302(private val mode: AIMode,private val dynTrendListState: LazyListState,private val isDynTrendsLoading: Boolean,private val dynamicTrends: List<GoogleTrendTerm>,private val context: Context,private val coroutineScope: CoroutineScope,private val dynTrendSearchQuery: String,private val dynTrendShowLinkDialog: MutableState<GoogleTrendTerm?>,private val dynTrendBaseSort: MutableState<String>,private val trendDeleteList: SnapshotStateList<String>,private val dynTrendShowContextMenu: MutableState<GoogleTrendTerm?>,private val dynTrendPressOffset: MutableState<Offset>,private val dynTrendShowNewDialog: MutableState<Boolean>) : Function3<PaddingValues, Composer?, Int, Unit> {
/**
 * trendDeleteList is a SnapshotStateList, so changes made to it are observed without rebuilding
 * this instance.
 */
override fun invoke(
        p1: PaddingValues, p2: Composer?, p3: Int
    ) = mainActivityContent302(mode, dynTrendListState, isDynTrendsLoading, dynamicTrends, context, coroutineScope, dynTrendSearchQuery, dynTrendShowLinkDialog, dynTrendBaseSort, trendDeleteList, dynTrendShowContextMenu, dynTrendPressOffset, dynTrendShowNewDialog, p1, p2, p3)
}
