package flight.mode.services

/**
 * When the arrival reminder should fire; null fires it at once.
 */
data class FlightArrivalSchedule(
    val fireEpochMillis: Long? = null
)
