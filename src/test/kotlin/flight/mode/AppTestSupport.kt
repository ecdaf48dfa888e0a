/*
 * Base class for the app's UI tests. Before each test it starts and resets the stub backend and
 * puts the process-wide language, billing and pack singletons back to a new install's state.
 * launch then starts MainActivity signed out or as a stored user. Every helper goes through
 * waitFor, which polls in real time while stepping the paused Compose clock and the Robolectric
 * main looper, because backend answers arrive on other threads. The finders text, only, tag and
 * loadedRow wait for their node before returning it, so tests can act on it at once. launch must
 * run before any of them.
 */
package flight.mode

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import flight.mode.services.AppLanguage
import flight.mode.services.BillingManager
import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import stubs.StubBackend

/** Starts the stub backend and launches MainActivity the way the launcher does. */
abstract class AppTestSupport {
    /**
     * The empty rule starts no activity itself. launch starts one through ActivityScenario, and
     * the rule drives Compose for that activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is null until launch runs, so close only closes a scenario that was actually started.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The tests write keys to this prefs file before launch and check them after sign-in and
     * deletion.
     */
    val prefs get() = context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE)

    @Before
    fun startBackend() {
        StubBackend.start()
        StubBackend.reset()
        // Process-wide singletons outlive a test; put them back to a new install's state.
        LanguageManager.setLanguage(AppLanguage.ZH)
        BillingManager.logOut()
        // runCatching keeps a failure while deleting packs from failing the setup of every test.
        runCatching { DestinationPackManager.downloadedPacks.value.keys.forEach { DestinationPackManager.deletePack(it) } }
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** Launches the app; with an email it starts as that signed-in (and maybe subscribed) user. */
    fun launch(email: String? = null, subscribed: Boolean = false) {
        // The language is written on every launch, before the activity starts, so screens open in
        // the Chinese texts the tests look for.
        prefs.edit().putString("flightmode.appLanguage", "zh-HK").commit()
        if (email != null) {
            // Storing user_email and user_id before launch makes the app start as that user rather
            // than on sign-in. The backend's subscription is set under the same email.
            prefs.edit().putString("user_email", email).putInt("user_id", 1).commit()
            StubBackend.setSubscription(email, subscribed)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Progress indicators animate forever; time moves only in waitFor, so idling never waits on them.
        compose.mainClock.autoAdvance = false
        compose.waitForIdle()
    }

    /**
     * Waits in real time: the backend answers on its own threads, so the main looper and Compose
     * are idled between checks until the condition holds.
     */
    fun waitFor(what: String, timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        // The deadline uses wall-clock time, because the Compose clock is paused and only moves
        // inside this loop.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // Each pass moves the paused clock 50 ms, settles Compose, and runs queued main-looper
            // tasks, so that backend results posted to the main thread reach the UI before the
            // check.
            compose.mainClock.advanceTimeBy(50)
            compose.waitForIdle()
            shadowOf(Looper.getMainLooper()).idle()
            // The condition must hold twice, one second apart in Compose time. If it turns false
            // in between, polling goes on.
            if (condition()) {
                // Let screen transitions finish, so clicks land on the screen that stays.
                compose.mainClock.advanceTimeBy(1_000)
                compose.waitForIdle()
                if (condition()) return
            }
            // On timeout the error names the wait, the latest toast and every text node. For
            // example: timed out waiting for text "登入"; latest toast: null, followed by the
            // screen's texts joined with " | ".
            if (System.currentTimeMillis() > end) {
                throw AssertionError("timed out waiting for $what; latest toast: ${ShadowToast.getTextOfLatestToast()}\n" + compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
                    .fetchSemanticsNodes().joinToString(" | ") { it.config[SemanticsProperties.Text].joinToString() })
            }
            // A short real sleep lets the backend threads run between passes.
            Thread.sleep(30)
        }
    }

    fun waitForText(text: String, substring: Boolean = false) = waitFor("text \"$text\"") {
        // With substring = true, a node matches when its text contains the string. Tests use this
        // for option lines such as "A. Follow".
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** A row of a loaded list, once no loading indicator shows: rows below one move up when it goes, and a click then misses. */
    fun loadedRow(text: String): SemanticsNodeInteraction {
        waitForText(text)
        // Any node with ProgressBarRangeInfo counts as loading, whatever its state.
        waitFor("loading to finish") {
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
        }
        return text(text)
    }

    fun text(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitForText(text, substring)
        // When several nodes match, the first in tree order is returned.
        return compose.onAllNodesWithText(text, substring = substring).onFirst()
    }

    /** The one node with this text, once screens that also show it have left. */
    fun only(text: String): SemanticsNodeInteraction {
        // This waits for exactly one match. Zero matches also keeps it waiting, so a text that
        // stays shown twice on a settled screen ends in a timeout.
        waitFor("one \"$text\"") { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
        return compose.onAllNodesWithText(text).onFirst()
    }

    /** The node with this tag, once the screen that holds it has finished coming in. */
    fun tag(tag: String): SemanticsNodeInteraction {
        // Same rule as only: the tag must match exactly one node before the node is returned.
        waitFor("tag $tag") { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().size == 1 }
        return compose.onNodeWithTag(tag)
    }

    /** Presses the screen's back button once the previous screen has left. */
    fun back() {
        // This matches the content description "Back" exactly. Two back buttons during a
        // transition keep it waiting.
        waitFor("one back button") { compose.onAllNodesWithContentDescription("Back").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithContentDescription("Back").performClick()
    }

    /**
     * Only the latest toast is checked, by substring, so a newer toast hides an earlier match.
     */
    fun waitForToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = get(0)
}
