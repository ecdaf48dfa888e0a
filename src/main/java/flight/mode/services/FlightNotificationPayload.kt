/*
 * Pairs a notification title and body, both defaulting to empty.
 */
package flight.mode.services

data class FlightNotificationPayload(
    val title: String = "",
    val body: String = ""
)
