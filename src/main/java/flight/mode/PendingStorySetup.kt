/*
 * Bundles the settings for a story that has been set up but not yet started; only mode, title,
 * protagonist, rounds and kickoff have no default.
 */
package flight.mode

import flight.mode.services.AIMode
import flight.mode.services.SpicyTalePairing

data class PendingStorySetup(
    val mode: AIMode,
    val title: String,
    val protagonist: String,
    val rounds: Int,
    val kickoff: String,
    val genre: String = "",
    val partner: String = "",
    val setting: String = "",
    val initialStatus: String = "",
    val pairing: SpicyTalePairing = SpicyTalePairing.STRAIGHT,
    val popTo: String = "companion",
)
