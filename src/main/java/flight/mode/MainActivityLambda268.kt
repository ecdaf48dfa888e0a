package flight.mode

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController

/**
 * TIER_KEY and TIER_WEEKLY are plain values fixed for this instance's life. isPremium and subTier
 * are read live through State.
 */
private class MainActivityLambda268(private val sharedPrefs_legacy: SharedPreferences,private val controller: NavController,private val isPremium: State<Boolean>,private val subTier: State<String>,private val context: Context,private val TIER_KEY: String,private val TIER_WEEKLY: Int,private val showSellDialog_legacy_: MutableState<Boolean>,private val showPremiumDialog: MutableState<Boolean>,private val sendNotifTime_legacy: MutableFloatState,private val fixedNotifYearli: MutableIntState,private val fixedNotifLabel: MutableState<String>) : Function3<PaddingValues, Composer?, Int, Unit> {
/**
 * showSellDialog_legacy_ and showPremiumDialog are both MutableState<Boolean>, so the positional
 * order below must match mainActivityContent268.
 */
override fun invoke(
        p1: PaddingValues,
        p2: Composer?,
        p3: Int
    ) = mainActivityContent268(
        sharedPrefs_legacy, controller, isPremium, subTier,
        context, TIER_KEY, TIER_WEEKLY, showSellDialog_legacy_, showPremiumDialog,
        sendNotifTime_legacy, fixedNotifYearli, fixedNotifLabel,
        p1, p2, p3
    )
}
