/*
 * Groups a list of sun days with a timezone and a separate today entry.
 */
package flight.mode.services

data class DestinationSunTimes(
    val timezone: String? = null,
    val days: List<DestinationSunDay>? = null,
    val today: DestinationSunDay? = null,
)
