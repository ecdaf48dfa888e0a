/*
 * Holds an email and code to verify; intent defaults to "login".
 */
package flight.mode

data class VerifyCodeRequest(
    val email: String,
    val code: String,
    val intent: String = "login"
)
