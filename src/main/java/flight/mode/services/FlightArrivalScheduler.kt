/*
 * Posts a flight arrival notification either later, through a wake-up alarm that broadcasts to
 * FlightArrivalReceiver, or right away, through NotificationPoster. scheduleArrival first makes
 * sure the notification channel exists and then picks the path. The receiver gets the title, body
 * and flight number as intent extras, keyed by the constants below.
 */
package flight.mode.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

object FlightArrivalScheduler {

    private const val TAG = "FlightArrivalScheduler"
    const val CHANNEL_ID = "flightmode_notifications"
    const val EXTRA_TITLE = "flight_notif_title"
    const val EXTRA_BODY = "flight_notif_body"
    const val EXTRA_FLIGHT = "flight_notif_flight"

    /**
     * Returns the alarm time when an alarm was set. Returns null when the notification was posted
     * at once, which happens for a null schedule, a null fire time, a time 30 seconds or less
     * away, or a failed alarm call.
     */
    fun scheduleArrival(
        context: Context,
        title: String,
        body: String,
        flightNumber: String,
        schedule: FlightArrivalSchedule?
    ): Long? {
        ensureChannel(context)

        val fireAt = schedule?.fireEpochMillis
        val now = System.currentTimeMillis()

        // Only schedule an alarm when arrival is more than 30 seconds away; otherwise notify right now.
        if (fireAt != null && fireAt > now + 30_000L) {
            val intent = buildReceiverIntent(context, title, body, flightNumber)
            // The request code is the flight number's hash, used with FLAG_UPDATE_CURRENT, so
            // scheduling the same flight again reuses one pending intent and updates its extras.
            val pending = PendingIntent.getBroadcast(
                context,
                flightNumber.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            try {
                alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireAt, pending)
                Log.d(TAG, "Scheduled arrival notification for $flightNumber at $fireAt")
                return fireAt
            } catch (e: Exception) {
                // After a failure, control falls through to post the notification immediately.
                Log.e(TAG, "Failed to schedule arrival notification", e)
            }
        }

        NotificationPoster.show(context, flightNumber, title, body)
        return null
    }

    private fun buildReceiverIntent(context: Context, title: String, body: String, flight: String): Intent {
        return Intent(context, FlightArrivalReceiver::class.java).apply {
            putExtra(EXTRA_TITLE, title)
            putExtra(EXTRA_BODY, body)
            putExtra(EXTRA_FLIGHT, flight)
        }
    }

    fun ensureChannel(context: Context) {
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // The channel is created only on the first call, and later calls find it and skip
        // creation.
        if (mgr.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = android.app.NotificationChannel(
                CHANNEL_ID,
                "FlightMode Notifications",
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            )
            mgr.createNotificationChannel(channel)
        }
    }
}
