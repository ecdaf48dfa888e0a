/*
 * One entry of the destination pack list; city and updatedAt may be null.
 */
package flight.mode

data class DestinationPackStatus(
    val destination: String,
    val city: String?,
    val updatedAt: String?,
    val documentCount: Int
)
