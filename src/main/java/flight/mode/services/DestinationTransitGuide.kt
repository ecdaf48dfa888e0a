/*
 * Gathers airport transit text and rail schedules; every field is nullable and defaults to null.
 */
package flight.mode.services

data class DestinationTransitGuide(
    val airportCode: String? = null,
    val fastestToCity: String? = null,
    val railSchedules: List<DestinationRailSchedule>? = null,
    val metroMapText: String? = null,
    val hotelRouteHint: String? = null,
)
