/*
 * Holds one date's weather code, Celsius high and low, rain chance and summary, all nullable
 * except date.
 */
package flight.mode.services

data class DestinationWeatherDay(
    val date: String = "",
    val weatherCode: Int? = null,
    val tempMaxC: Double? = null,
    val tempMinC: Double? = null,
    val rainChancePct: Double? = null,
    val summary: String? = null,
)
