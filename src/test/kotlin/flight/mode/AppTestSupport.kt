package flight.mode

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import flight.mode.services.AppLanguage
import flight.mode.services.BillingManager
import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.shadows.ShadowToast
import stubs.StubBackend

/** Starts the stub backend and launches MainActivity the way the launcher does. */
abstract class AppTestSupport {
    @get:Rule
    val compose = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val prefs get() = context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE)

    @Before
    fun startBackend() {
        StubBackend.start()
        StubBackend.reset()
        // Process-wide singletons outlive a test; put them back to a new install's state.
        LanguageManager.setLanguage(AppLanguage.ZH)
        BillingManager.logOut()
        runCatching { DestinationPackManager.downloadedPacks.value.keys.forEach { DestinationPackManager.deletePack(it) } }
    }

    @After
    fun close() {
        scenario?.close()
    }

    /** Launches the app; with an email it starts as that signed-in (and maybe subscribed) user. */
    fun launch(email: String? = null, subscribed: Boolean = false) {
        prefs.edit().putString("flightmode.appLanguage", "zh-HK").commit()
        if (email != null) {
            prefs.edit().putString("user_email", email).putInt("user_id", 1).commit()
            StubBackend.setSubscription(email, subscribed)
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
        compose.waitUntil(timeoutMillis) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun text(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        waitForText(text, substring)
        return compose.onAllNodesWithText(text, substring = substring).onFirst()
    }

    fun waitForToast(text: String, timeoutMillis: Long = 15_000) {
        compose.waitUntil(timeoutMillis) { ShadowToast.getTextOfLatestToast()?.contains(text) == true }
    }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = get(0)
}
