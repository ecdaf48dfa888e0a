/*
 * Customs and arrival guidance for a destination, where every field may be null.
 */
package flight.mode.services

data class DestinationCustomsGuide(
    val declarationRules: String? = null,
    val prohibitedItems: List<String>? = null,
    val baggageWaitHint: String? = null,
    val preLandingRpg: String? = null
)
