/*
 * Checks work done outside any screen: a launch as a stored, subscribed user, and push messaging
 * through FcmMessagingService. Both tests wait in real time, because the backend answers on its
 * own threads.
 */
package flight.mode

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import flight.mode.services.BillingManager
import flight.mode.services.FcmMessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class LaunchAndPushTest : AppTestSupport() {
    @Test
    fun storedUserLaunchChecksInAndRefreshesTheSubscription() {
        launch("frequent@example.com", subscribed = true)
        // A streak of 1 is the expected result of the single check-in made at launch. The
        // refreshed premium flag must also be set.
        waitFor("check-in and subscription") { StubBackend.streakOf("frequent@example.com") == 1 && BillingManager.backendPremium.value }
        waitForText("機上服務與娛樂")
    }

    @Test
    fun pushTokenIsRegisteredAndMessagesBecomeNotifications() {
        // The service is built without launch, so the stored user is written to prefs directly
        // before the service is created.
        prefs.edit().putString("user_email", "crew@example.com").putString("user_locale", "en").commit()
        StubBackend.start()
        val service = Robolectric.buildService(FcmMessagingService::class.java).create().get()
        service.onNewToken("token-123")
        // The token is expected at the backend under the stored email.
        waitFor("token at the backend") { StubBackend.pushTokens["crew@example.com"] == "token-123" }

        // This is a data-only message, and the posted notice takes its title from the data's
        // "title" entry.
        service.onMessageReceived(
            RemoteMessage.Builder("app@fcm").setData(mapOf("flightNumber" to "CX840", "title" to "Landing", "body" to "CX840 has landed")).build()
        )
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Landing", shadowOf(posted).contentTitle)
    }
}
