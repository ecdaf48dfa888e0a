/*
 * Holds sunrise and sunset strings for one date; either may be null.
 */
package flight.mode.services

data class DestinationSunDay(
    val date: String = "",
    val sunrise: String? = null,
    val sunset: String? = null,
)
