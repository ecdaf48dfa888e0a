/*
 * Holds one titled text entry with an optional source URL and update time.
 */
package flight.mode.services

data class DestinationRAGDocument(
    val title: String = "",
    val content: String = "",
    val sourceURL: String? = null,
    val updatedAt: String? = null
)
