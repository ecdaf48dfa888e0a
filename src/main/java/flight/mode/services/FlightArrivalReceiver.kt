/*
 * Turns a fired arrival alarm into a posted notice. onReceive reads the flight, title and body
 * extras, uses an empty string for any that is missing, and passes them to
 * NotificationPoster.show.
 */
package flight.mode.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Fired by the alarm FlightArrivalScheduler sets; posts the notice carried in the extras.
 */
class FlightArrivalReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationPoster.show(
            context,
            intent.getStringExtra(FlightArrivalScheduler.EXTRA_FLIGHT).orEmpty(),
            intent.getStringExtra(FlightArrivalScheduler.EXTRA_TITLE).orEmpty(),
            intent.getStringExtra(FlightArrivalScheduler.EXTRA_BODY).orEmpty()
        )
    }
}
