/*
 * Result of code verification: user id, email and optional message.
 */
package flight.mode

data class VerifyCodeResponse(val userId: Int, val email: String, val message: String?)
