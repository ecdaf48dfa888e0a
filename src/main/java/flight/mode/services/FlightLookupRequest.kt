/*
 * Carries the flight number to look up as a single-field value.
 */
package flight.mode.services

data class FlightLookupRequest(val flightNumber: String)
