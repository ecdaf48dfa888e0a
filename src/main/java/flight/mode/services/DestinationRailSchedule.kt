/*
 * Holds one rail line's schedule as strings; only line is non-null, defaulting to empty.
 */
package flight.mode.services

data class DestinationRailSchedule(
    val line: String = "",
    val firstTrain: String? = null,
    val lastTrain: String? = null,
    val interval: String? = null,
    val note: String? = null,
)
