/*
 * Drives the AI companion screens end to end against the stub backend. It covers a story whose
 * choices and character status are saved in LocalConversationStore and reload when reopened, a
 * model download when no model file exists, the free user's limit on new stories, and the setting
 * aside of unreadable history files. Tests that need the local model fake it with a sparse file
 * one byte past ModelDownloadService.MIN_MODEL_BYTES, so the size check passes without writing the
 * model's bytes.
 */
package flight.mode

import androidx.compose.ui.test.performClick
import flight.mode.services.AIMode
import flight.mode.services.ChatMessage
import flight.mode.services.ChatRole
import flight.mode.services.LocalConversationStore
import flight.mode.services.ModelDownloadService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.StubBackend
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
// Taller than the default so every row is composed; a width qualifier freezes dialogs with text fields.
@Config(qualifiers = "h2400dp")
class ChatTest : AppTestSupport() {
    /** A sparse file past the app's size check stands for a downloaded model. */
    private fun installModel() {
        // The parent folders are made first so opening the file in "rw" mode does not fail on a
        // missing folder. setLength then sizes the file without writing its contents.
        RandomAccessFile(File(ModelDownloadService.getBaseModelPath(context)).apply { parentFile?.mkdirs() }, "rw").use {
            it.setLength(ModelDownloadService.MIN_MODEL_BYTES + 1)
        }
    }

    @Test
    fun storyOpensAnswersAChoiceAndKeepsItsHistory() {
        installModel()
        launch("reader@example.com")
        text("AI 飛行伴侶").performClick()
        loadedRow("Lost Luggage Detective").performClick()
        text("開始").performClick()
        waitForText("A. Follow", substring = true)
        text("B. Ask the crew for help").performClick()
        // Two or more nodes with the chosen text mean it now shows beyond the option list. The
        // test takes that as the user turn having been posted.
        waitFor("condition", 15_000) { compose.onAllNodesWithTextCount("B. Ask the crew for help") >= 2 }
        val sessions = runBlocking { LocalConversationStore.sessions() }
        // The session is found by its kickoff text, not by its position, because other sessions
        // may be in the store.
        val session = sessions.firstOrNull { it.storyKickoff?.startsWith("Your suitcase") == true }
            ?: throw AssertionError(sessions.joinToString { it.title + "/" + it.storyKickoff })
        val messages = runBlocking { LocalConversationStore.loadMessages(session.id) }
        // The expected order is the opening reply, then the chosen option as the user turn, then
        // the answer to it.
        assertEquals(listOf(ChatRole.ASSISTANT, ChatRole.USER, ChatRole.ASSISTANT), messages.map { it.role })
        assertEquals(true, session.openingGenerated)
        // The status is read from the saved session, so this checks what was stored rather than
        // what the screen shows.
        assertEquals(95, session.characterStatus?.hp)

        back()
        text("解悶模式").performClick()
        text("Lost Luggage Detective").performClick()
        waitForText("B. Ask the crew for help")
        // Reopening the story must add no messages, so the count stays at three.
        assertEquals(3, runBlocking { LocalConversationStore.loadMessages(session.id) }.size)
    }

    @Test
    fun missingModelIsDownloadedFromTheBackend() {
        // The file is deleted first so the missing-model path runs even if an earlier test
        // installed a model.
        File(ModelDownloadService.getBaseModelPath(context)).delete()
        // The stub serves this many bytes, and the saved file must have exactly this length.
        StubBackend.modelBytes = 300_000
        launch("reader@example.com")
        text("AI 飛行伴侶").performClick()
        text("高效模式").performClick()
        text("開始新對話").performClick()
        text("下載離線 AI 模型").performClick()
        waitForText("模型下載成功！")
        assertEquals(300_000L, File(ModelDownloadService.getBaseModelPath(context)).length())
    }

    @Test
    fun freeUserThirdNewStoryWithinTwelveHoursIsRefused() {
        installModel()
        launch("reader@example.com")
        text("AI 飛行伴侶").performClick()
        text("解悶模式").performClick()
        // A free user's first two new stories start normally. The third press is expected to be
        // refused with a toast and to lead to the paywall text.
        repeat(2) {
            text("開始新連載").performClick()
            waitForText("選擇故事")
            only("轉生異世界").performClick()
            text("開始").performClick()
            waitForText("A. Follow", substring = true)
            back()
        }
        text("開始新連載").performClick()
        waitForToast("體力回復後可再開新故事")
        waitForText("完整故事情節自訂", substring = true)
        assertTrue(ShadowToast.shownToastCount() >= 1)
    }

    @Test
    fun unreadableHistoryFilesAreKeptAsideWhenTheStoreSavesAgain() {
        val dir = File(context.filesDir, "FlightModeAI").apply { mkdirs() }
        // Both files hold cut-off JSON that cannot be parsed.
        File(dir, "sessions.json").writeText("[{\"id\": \"cut off")
        File(dir, "conversations.json").writeText("[{\"id\": \"cut off")
        // A new start: the process-wide store has not read its files yet.
        LocalConversationStore::class.java.getDeclaredField("appDirectory").apply { isAccessible = true }.set(null, null)
        LocalConversationStore.initialize(context)
        // Creating a session and appending a message writes both files. That is when the
        // unreadable contents are expected to be moved aside.
        runBlocking {
            val session = LocalConversationStore.createSession(AIMode.PRODUCTIVE)
            LocalConversationStore.append(ChatMessage(localConversationId = session.id, role = ChatRole.USER, content = "hi"))
        }
        // Each .corrupt file keeps the unreadable text unchanged. The order of listFiles is not
        // fixed, but the two contents are identical, so the list comparison still holds.
        assertEquals(listOf("[{\"id\": \"cut off", "[{\"id\": \"cut off"), dir.listFiles()!!.filter { it.name.endsWith(".corrupt") }.map { it.readText() })
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
