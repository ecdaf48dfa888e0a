package flight.mode.services

import java.util.UUID

/**
 * A titled story thread together with its setup fields and the summary of
 * earlier messages carried as context.
 */
data class StorySession(
    val id: String = UUID.randomUUID().toString(),

    val mode: String,

    var title: String,

    val createdAt: Long = System.currentTimeMillis(),

    var updatedAt: Long = System.currentTimeMillis(),

    /** Summary carried in place of earlier messages. */
    var contextSummary: String? = null,

    /** How many of the session's messages [contextSummary] already covers. */
    var summarizedMessageCount: Int? = null,

    var storyGenre: String? = null,

    var storySeed: String? = null,

    var storyProtagonistName: String? = null,

    var storyPartnerName: String? = null,

    var storyNoveltyDirective: String? = null,

    var spicyTalePairing: String? = null,

    var characterStatus: CharacterStatus? = null,

    var storyTotalEpisodes: Int? = null,

    var isStoryCompleted: Boolean? = null,

    var storyKickoff: String? = null,

    var openingGenerated: Boolean? = null
)
