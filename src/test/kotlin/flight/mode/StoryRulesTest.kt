/*
 * Unit tests of the story helpers, with no Android runtime. StoryOptionParser pulls lettered
 * choices out of a reply. statusFrom reads HP and money from a status_update tag.
 * ConversationContextWindow packs chat history into a token budget and clips lines, and
 * InteractiveStoryPrompts builds the system prompt. The shared reply holds a stats line, prose, a
 * choice heading, three options of which two differ only in case, and a status_update tag.
 */
package flight.mode

import flight.mode.services.AIMode
import flight.mode.services.ChatMessage
import flight.mode.services.ChatRole
import flight.mode.services.ConversationContextWindow
import flight.mode.services.DestinationPack
import flight.mode.services.InteractiveStoryPrompts
import flight.mode.services.StoryOptionParser
import flight.mode.services.StorySession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The story rules the chat rests on, without Android. */
class StoryRulesTest {
    private val reply = """
        HP 90 · Money 120
        The gate closes behind you.
        互動時間
        A) Run to the lounge
        B) Hide behind the kiosk
        C) run to the lounge
        <status_update>HP: 80 Money: 130</status_update>
    """.trimIndent()

    @Test
    fun optionsAreTakenFromTheChoiceSectionDeduplicatedAndRelabelled() {
        // "C) run to the lounge" is dropped as a case-insensitive duplicate of A, and ")" labels
        // are rewritten as ".". Cleaning must remove the status_update tag.
        assertEquals(listOf("A. Run to the lounge", "B. Hide behind the kiosk"), StoryOptionParser.parse(reply))
        assertFalse(StoryOptionParser.cleanVisibleText(reply).contains("status_update"))
    }

    @Test
    fun optionLabelsNeedTheirMarkAndBodiesSpanCapitalsAndLoneLetters() {
        // Options on one line split at each letter followed by a mark. The capitalised words
        // inside option bodies, and the prose line starting with the lone letter "A", are not
        // taken as labels because no mark follows the letter.
        assertEquals(
            listOf("A. Buy a drink at Duty Free", "B. Ask Bob at the gate"),
            StoryOptionParser.parse("Pick one: A. Buy a drink at Duty Free B. Ask Bob at the gate")
        )
        val prose = "The gate closes behind you.\nA man in a red cap waves at you.\nA) Run to the lounge\nB) Hide behind the kiosk"
        assertEquals(listOf("A. Run to the lounge", "B. Hide behind the kiosk"), StoryOptionParser.parse(prose))
    }

    @Test
    fun statusUpdateSetsHpAndMoneyAndItsAbsenceChangesNothing() {
        val session = StorySession(mode = "boredom", title = "t", storyProtagonistName = "Ada")
        // The tag's values, 80 and 130, win over the "HP 90 · Money 120" line. The name comes from
        // the session's protagonist.
        val status = statusFrom(reply, session)!!
        assertEquals(80 to 130, status.hp to status.money)
        assertEquals("Ada", status.name)
        assertNull(statusFrom("No tags here.", session))
    }

    @Test
    fun historyKeepsTheNewestTurnsWithinBudgetAndRecapsTheRest() {
        val messages = (1..10).map { ChatMessage(localConversationId = "s", role = if (it % 2 == 0) ChatRole.ASSISTANT else ChatRole.USER, content = "turn $it", createdAt = it.toLong()) }
        // The messages are shuffled, so packing must order them by createdAt. With a budget of 400
        // the result is a recap line plus six newer turns, seven lines ending with turn 10. With a
        // budget of 10 only turns 9 and 10 fit, and no recap line is added.
        val packed = ConversationContextWindow.packHistory(messages.shuffled(), AIMode.BOREDOM, 400)
        val lines = packed.lines()
        assertTrue(lines.first().startsWith("[Story recap so far]"))
        assertEquals("Assistant: turn 10", lines.last())
        assertEquals(7, lines.size)
        assertEquals(listOf("User: turn 9", "Assistant: turn 10"), ConversationContextWindow.packHistory(messages, AIMode.BOREDOM, 10).lines())
    }

    @Test
    fun aClippedLineWithItsEllipsisStaysWithinItsBudget() {
        // One hundred copies of a single CJK character must be clipped so that the text, with its
        // ellipsis, estimates at 30 tokens or fewer.
        val clipped = ConversationContextWindow.clipToTokenBudget("字".repeat(100), 30)
        assertTrue(clipped.endsWith("…") && ConversationContextWindow.estimateTokens(clipped) <= 30)
    }

    @Test
    fun systemPromptCarriesTheStorySetupOnlyForTextRpgAndThePackWhenGiven() {
        val session = StorySession(mode = "boredom", title = "t", storyGenre = "Heist", storyProtagonistName = "Ada", storyTotalEpisodes = 12)
        // For the boredom mode, the prompt carries the genre, protagonist and episode count, and
        // the pack shows as HKG, upper-cased from "hkg". The reflection prompt leaves the genre
        // out.
        val rpg = InteractiveStoryPrompts.systemPrompt(session, AIMode.BOREDOM, DestinationPack(destination = "hkg", city = "Hong Kong"))
        assertTrue(rpg.contains("Genre: Heist") && rpg.contains("Protagonist/readerself: Ada") && rpg.contains("Target total episodes: 12"))
        assertTrue(rpg.contains("[Offline Destination Pack: HKG]"))
        assertFalse(InteractiveStoryPrompts.systemPrompt(session, AIMode.REFLECTION).contains("Genre: Heist"))
    }
}
