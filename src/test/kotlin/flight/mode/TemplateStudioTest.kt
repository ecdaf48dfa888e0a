/*
 * Drives the story-template workshop screen under Robolectric against the stub backend, covering
 * upload, visibility change, deletion, rejected uploads and starting a template. Each test signs
 * in with launch, works the Compose UI through text and tag lookups, and waits for a toast or
 * text. It then checks the templates StubBackend stores for the author, or the sessions in
 * LocalConversationStore.
 */
package flight.mode

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import flight.mode.services.LocalConversationStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
// Taller than the default so every row is composed; a width qualifier freezes dialogs with text fields.
@Config(qualifiers = "h2400dp")
class TemplateStudioTest : AppTestSupport() {
    /**
     * Opens the workshop and fills in the title and the kickoff, the two fields an upload needs,
     * leaving visibility and the upload click to each test.
     */
    private fun fillForm(title: String) {
        text("劇本模板工房").performClick()
        text("故事名稱").performTextInput(title)
        text("開場白首段 (Kickoff Prompt)").performTextInput("The seatbelt sign blinks in Morse code.")
    }

    @Test
    fun subscriberUploadsSharesAndDeletesATemplate() {
        launch("writer@example.com", subscribed = true)
        fillForm("Morse Cabin")
        tag("privateSwitch").performClick()
        text("劇本模板上載").performClick()
        waitForToast("模板已提交（私人）")
        waitForText("Morse Cabin")
        // single() also asserts that exactly one template is stored for this author, and isPublic
        // must be false because the private switch was clicked before uploading.
        assertEquals(false, StubBackend.templatesOf("writer@example.com").single().get("isPublic").asBoolean)

        tag("publicSwitch").performClick()
        // Two nodes with the title, rather than one, show the switch took effect, since the
        // backend's public list only includes templates whose isPublic is true.
        waitFor("condition", 10_000) { compose.onAllNodesWithText("Morse Cabin").fetchSemanticsNodes().size == 2 }

        tag("deleteTemplate").performClick()
        waitForToast("已刪除")
        assertTrue(StubBackend.templatesOf("writer@example.com").isEmpty())
    }

    @Test
    fun uploadWithoutSubscriptionShowsTheSubscriptionMessage() {
        // Without subscribed, this email is not in the backend's subscriber set, so the upload is
        // refused with 403 and nothing is stored.
        launch("writer@example.com")
        fillForm("Morse Cabin")
        text("劇本模板上載").performClick()
        waitForToast("需要有效訂閱才能上載模板")
        assertTrue(StubBackend.templatesOf("writer@example.com").isEmpty())
    }

    @Test
    fun uploadWithoutKickoffAsksForTitleAndKickoff() {
        launch("writer@example.com", subscribed = true)
        text("劇本模板工房").performClick()
        text("故事名稱").performTextInput("Half a template")
        // The kickoff is left empty here, so the upload must be refused, and the assertion below
        // confirms that nothing reached the backend.
        text("劇本模板上載").performClick()
        waitForToast("請填寫標題與開場白首段")
        assertTrue(StubBackend.templatesOf("writer@example.com").isEmpty())
    }

    @Test
    fun startingATemplateOpensItsChat() {
        launch("writer@example.com")
        text("劇本模板工房").performClick()
        // Layover Romance is never uploaded by these tests, so it comes from the templates the
        // backend seeds from templates.json.
        loadedRow("Layover Romance").performClick()
        // The session is polled by title until it exists and then read once more to check its mode
        // and kickoff, with runBlocking running the suspending store call on the test thread.
        waitFor("condition", 10_000) { runBlocking { LocalConversationStore.sessions() }.any { it.title == "Layover Romance" } }
        val session = runBlocking { LocalConversationStore.sessions() }.first { it.title == "Layover Romance" }
        assertEquals("spicyTale", session.mode)
        assertEquals("The gate board flips to DELAYED and the stranger beside you laughs.", session.storyKickoff)
        waitForText("Layover Romance")
    }
}
