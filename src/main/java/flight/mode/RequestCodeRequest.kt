/*
 * Carries an email and an intent, which defaults to "login" when omitted.
 */
package flight.mode

data class RequestCodeRequest(
    val email: String,
    val intent: String = "login"
)
