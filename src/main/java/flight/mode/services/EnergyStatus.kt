package flight.mode.services

/**
 * Story allowance read by StoryEnergyManager.status; lockedUntil is set only while locked.
 */
data class EnergyStatus(
    val remaining: Int,
    val max: Int,
    val lockedUntil: Long?
) {
    /** Locked while a lock time is set and still in the future. */
    val isLocked: Boolean get() = lockedUntil != null && lockedUntil > System.currentTimeMillis()
}
