/*
 * Every field defaults to false, null or zero, so the class can be built with no arguments.
 */
package flight.mode

data class RetentionCheckInResponse(
    val ok: Boolean = false,
    val checkInDate: String? = null,
    val streakCount: Int = 0,
    val streakStartDate: String? = null,
    val nextRewardAt: Int = 0,
    val rewardGranted: Boolean = false
)
