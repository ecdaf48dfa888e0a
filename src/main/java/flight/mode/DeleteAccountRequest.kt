/*
 * Request body that names the account to delete by email and numeric id.
 */
package flight.mode

data class DeleteAccountRequest(
    val email: String,
    val userId: Int
)
