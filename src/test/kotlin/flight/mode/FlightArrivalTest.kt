/*
 * Exercises the flight arrival lookup screen against the stub backend, using Robolectric's shadow
 * AlarmManager and NotificationManager. A later arrival sets an alarm, an arrival now posts the
 * notice at once, and blank or unknown flight numbers neither schedule nor post anything. lookUp
 * signs in, opens the screen, types into the tagged field and taps the lookup button. Each test
 * then waits for the toast the screen shows.
 */
package flight.mode

import android.app.AlarmManager
import android.app.NotificationManager
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import flight.mode.services.FlightArrivalReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
// Taller than the default so every row is composed; a width qualifier freezes dialogs with text fields.
@Config(qualifiers = "h2400dp")
class FlightArrivalTest : AppTestSupport() {
    /**
     * These are getters, so each read takes the shadow from the current test's context.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    private fun lookUp(flight: String) {
        launch("flyer@example.com")
        text("航班抵達時間").performClick()
        tag("flightNumber").performTextInput(flight)
        tag("lookupFlight").performClick()
    }

    @Test
    fun laterArrivalSetsAnAlarmWhoseReceiverPostsTheNotice() {
        // The input is lower case, yet the posted title shows "CX840", so the flight number is
        // expected to be upper-cased.
        lookUp("cx840")
        waitForToast("已設定抵達提醒")
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm must be set more than two hours ahead, that is more than 7,200,000 ms past
        // now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 2 * 3_600_000L)
        assertEquals(0, notifications.allNotifications.size)

        // Firing is simulated by calling the receiver with the intent saved in the alarm's
        // PendingIntent. Only then may the notice appear.
        FlightArrivalReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        val posted = notifications.allNotifications.single()
        assertEquals("CX840 → Hong Kong", shadowOf(posted).contentTitle)
    }

    @Test
    fun arrivalNowPostsTheNoticeAtOnce() {
        lookUp("JL26")
        waitForToast("已即時推送此航班的抵達資料通知。")
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun emptyFlightNumberAsksForOne() {
        // A single space is expected to count as empty input.
        lookUp(" ")
        waitForToast("請輸入航班號。")
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun unknownFlightShowsTheErrorAndSchedulesNothing() {
        lookUp("ZZ999")
        waitForToast("Flight ZZ999 not found")
        assertNull(alarms.nextScheduledAlarm)
        assertEquals(0, notifications.allNotifications.size)
    }
}
