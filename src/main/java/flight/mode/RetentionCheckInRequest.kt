/*
 * Carries an email, a numeric user id and a locale string, all required.
 */
package flight.mode

data class RetentionCheckInRequest(
    val email: String,
    val userId: Int,
    val locale: String
)
