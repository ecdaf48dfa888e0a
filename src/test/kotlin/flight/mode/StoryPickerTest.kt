/*
 * Tests the story picker, opened from the boredom mode as a free, signed-in user. A free script
 * starts a session built from its catalogue entry, and a paid script and an unowned destination
 * story lead to the paywall and the market. A custom story has its episode count clamped and its
 * genre replaced. Sessions are read back from LocalConversationStore.
 */
package flight.mode

import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import flight.mode.services.LocalConversationStore
import flight.mode.services.MarketplaceCatalog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Taller than the default so every row is composed; a width qualifier freezes dialogs with text fields.
@Config(qualifiers = "h2400dp")
class StoryPickerTest : AppTestSupport() {
    private fun openPicker() {
        launch("reader@example.com")
        text("AI 飛行伴侶").performClick()
        text("解悶模式").performClick()
        text("開始新連載").performClick()
        waitForText("選擇故事")
    }

    /**
     * This takes the first session in the store's list, which these tests treat as the newest.
     */
    private fun newestSession() = runBlocking { LocalConversationStore.sessions() }.first()

    @Test
    fun freeScriptStartsASessionFromTheScript() {
        openPicker()
        text("香港人生 Sim").performClick()
        text("開始").performClick()
        waitForText("香港人生 Sim")
        // The title can show on screen before the session is saved, so this waits for the stored
        // session.
        waitFor("condition", 10_000) { runBlocking { LocalConversationStore.sessions() }.firstOrNull()?.title == "香港人生 Sim" }
        val script = MarketplaceCatalog.scriptProducts.first { it.id == "script_hksim_001" }
        // The session's kickoff and genre must equal the catalogue's kickoff and promptKey for
        // script_hksim_001.
        assertEquals(script.kickoff, newestSession().storyKickoff)
        assertEquals(script.promptKey, newestSession().storyGenre)
    }

    @Test
    fun paidScriptSendsAFreeUserToThePaywall() {
        openPicker()
        text("霧夜登機口").performClick()
        waitForText("完整故事情節自訂", substring = true)
    }

    @Test
    fun unownedDestinationStorySendsToTheMarket() {
        openPicker()
        text("香港 24 小時人情任務").performClick()
        waitForText("購買資源包")
    }

    @Test
    fun customStoryClampsEpisodesAndIgnoresAFreeUsersGenre() {
        openPicker()
        text("自訂全新故事").performClick()
        text("故事名稱").performTextInput("Cloud Saga")
        text("回合數").performTextClearance()
        // An episode count of 100 is expected to be clamped to 80. The typed genre is expected to
        // be replaced by "轉生異世界" for a free user.
        text("回合數").performTextInput("100")
        text("故事類型").performTextInput("Space Opera")
        text("開始故事").performClick()
        waitFor("condition", 10_000) { runBlocking { LocalConversationStore.sessions() }.any { it.title == "Cloud Saga" } }
        val session = runBlocking { LocalConversationStore.sessions() }.first { it.title == "Cloud Saga" }
        assertEquals(80, session.storyTotalEpisodes)
        assertEquals("轉生異世界", session.storyGenre)
    }
}
