/*
 * Tracks how many free stories a non-premium user has left, keeping the count, the start of the
 * current recovery window and a lock deadline in private SharedPreferences. status() reads these
 * and may reset them as a side effect: an expired lock or a window older than the recovery period
 * refills the allowance. consumeIfNeeded() calls status() first, so any pending reset happens
 * before a story is spent. Running out sets a lock that blocks further stories for the recovery
 * period.
 */
package flight.mode.services

import android.content.Context
import android.content.SharedPreferences

object StoryEnergyManager {
    private const val PREFS = "flightmode_prefs"
    private const val KEY_REMAINING = "flightmode.energy.remainingStories"
    private const val KEY_WINDOW = "flightmode.energy.windowStartedAt"
    private const val KEY_LOCKED = "flightmode.energy.lockedUntil"
    const val MAX_FREE = 2
    const val RECOVERY_HOURS = 12
    /**
     * 12 hours is 43,200,000 ms; this is both the lock length and the window age that forces a
     * refill.
     */
    private val recoveryMillis = RECOVERY_HOURS * 60L * 60L * 1000L

    fun status(context: Context): EnergyStatus {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        val lockedUntil = prefs.getLong(KEY_LOCKED, 0L)
        // A stored lock takes priority over the window check, and zero means no lock was ever set
        // or it was removed by resetFull.
        if (lockedUntil > 0L) {
            return if (lockedUntil > now) {
                EnergyStatus(0, MAX_FREE, lockedUntil)
            } else {
                resetFull(context, now)
                EnergyStatus(MAX_FREE, MAX_FREE, null)
            }
        }

        val windowStartedAt = prefs.getLong(KEY_WINDOW, 0L)
        if (windowStartedAt > 0L && now - windowStartedAt >= recoveryMillis) {
            resetFull(context, now)
            return EnergyStatus(MAX_FREE, MAX_FREE, null)
        }

        // A missing count means a full allowance, and the clamp keeps stored values outside 0 to
        // MAX_FREE from leaking out.
        val remaining = prefs.getInt(KEY_REMAINING, MAX_FREE).coerceIn(0, MAX_FREE)
        return EnergyStatus(remaining, MAX_FREE, null)
    }

    fun consumeIfNeeded(context: Context, isPremium: Boolean): Boolean {
        if (isPremium) return true

        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        // This goes through status() so an expired lock or window is cleared before the count is
        // read. With MAX_FREE 2, the first call goes 2 to 1, the second 1 to 0 and locks, and the
        // third returns false.
        val current = status(context)
        if (current.isLocked) return false

        val windowStartedAt = prefs.getLong(KEY_WINDOW, 0L)
        // The window starts at the first story spent, not when the count was last shown.
        if (windowStartedAt <= 0L) {
            prefs.edit().putLong(KEY_WINDOW, now).apply()
        }

        val nextRemaining = (current.remaining - 1).coerceAtLeast(0)
        val editor = prefs.edit()
            .putInt(KEY_REMAINING, nextRemaining)
        if (nextRemaining == 0) {
            editor.putLong(KEY_LOCKED, now + recoveryMillis)
        }
        editor.apply()
        return true
    }

    /**
     * Refills the count, restarts the window at now and drops any lock, in one edit.
     */
    private fun resetFull(context: Context, now: Long) {
        prefs(context).edit()
            .putInt(KEY_REMAINING, MAX_FREE)
            .putLong(KEY_WINDOW, now)
            .remove(KEY_LOCKED)
            .apply()
    }

    private fun prefs(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
