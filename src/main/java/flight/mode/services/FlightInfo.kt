/*
 * Describes one flight's route, times and airline, and every field defaults to empty or null, so
 * partial instances need no arguments.
 */
package flight.mode.services

data class FlightInfo(
    val flightNumber: String = "",
    val origin: String = "",
    val originCity: String = "",
    val destination: String = "",
    val destinationCity: String = "",
    val departureTime: String = "",
    val arrivalTime: String = "",
    val durationSeconds: Double? = null,
    val airline: String = "",
    val arrivalSchedule: FlightArrivalSchedule? = null
)
