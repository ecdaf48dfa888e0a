/*
 * Holds one history story as plain data: a title, plus nullable era, summary and tag list.
 */
package flight.mode.services

data class DestinationHistoryStory(
    val era: String? = null,
    val title: String = "",
    val summary: String? = null,
    val tags: List<String>? = null
)
