/*
 * Holds one landmark as plain data: a name, plus nullable type and note.
 */
package flight.mode.services

data class DestinationLandmark(
    val name: String = "",
    val type: String? = null,
    val note: String? = null
)
