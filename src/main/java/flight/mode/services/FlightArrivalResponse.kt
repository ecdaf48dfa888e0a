package flight.mode.services

/**
 * Answer of api/flight/arrival-notification: the flight and the notice to post for it.
 */
data class FlightArrivalResponse(
    val flight: FlightInfo? = null,
    val notification: FlightNotificationPayload? = null
)
