/*
 * Only isActive is non-nullable; status, period end and the HKD price may be null.
 */
package flight.mode

data class SubscriptionStatusResponse(
    val isActive: Boolean,
    val status: String?,
    val currentPeriodEnd: String?,
    val priceHkd: Double?
)
