/*
 * Holds a safety level, summary, tip list and source note, each nullable.
 */
package flight.mode.services

data class DestinationSafetyAdvisory(
    val level: String? = null,
    val summary: String? = null,
    val tips: List<String>? = null,
    val sourceNote: String? = null,
)
