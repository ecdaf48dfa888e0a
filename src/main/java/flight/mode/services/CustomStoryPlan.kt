/*
 * Story setup settings; text fields default to empty strings, the episode count defaults to 40 and
 * the pairing to STRAIGHT.
 */
package flight.mode.services

data class CustomStoryPlan(
    val title: String = "",
    val genre: String = "",
    val protagonistName: String = "",
    val partnerName: String = "",
    val setting: String = "",
    val opening: String = "",
    val initialStatus: String = "",
    val totalEpisodes: Int = 40,
    val pairing: SpicyTalePairing = SpicyTalePairing.STRAIGHT
)
