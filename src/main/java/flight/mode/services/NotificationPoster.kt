/*
 * Posts a flight arrival notification that reopens MainActivity when tapped. It uses
 * FlightArrivalScheduler's channel, and keys both the tap intent and the notification on the
 * flight number, so a repeat for the same flight replaces the earlier one.
 */
package flight.mode.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import flight.mode.MainActivity

object NotificationPoster {
    fun show(context: Context, flightNumber: String, title: String, body: String) {
        // Ensures the channel before posting, since on Android 8 and later a notification sent to
        // a missing channel is not shown.
        FlightArrivalScheduler.ensureChannel(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val tapIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The request code comes from the flight number's hash, so different flights usually get
        // separate intents. FLAG_UPDATE_CURRENT refreshes an existing one with the same code.
        val pendingIntent = PendingIntent.getActivity(
            context,
            flightNumber.hashCode(),
            tapIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // A blank title falls back to a default arrival heading.
        val notification = NotificationCompat.Builder(context, FlightArrivalScheduler.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title.ifBlank { "航班抵達通知" })
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // An equal flight number gives an equal ID, so the new notification replaces the earlier
        // one.
        manager.notify("flight_$flightNumber".hashCode(), notification)
    }
}
