/*
 * Generic ok flag plus an optional message, used by several endpoints.
 */
package flight.mode

data class GeneralResponse(
    val ok: Boolean,
    val message: String?
)
