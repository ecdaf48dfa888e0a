/*
 * Holds one festival as plain data: a name, plus nullable season, area and note.
 */
package flight.mode.services

data class DestinationFestival(
    val name: String = "",
    val season: String? = null,
    val area: String? = null,
    val note: String? = null
)
