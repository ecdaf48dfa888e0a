/*
 * On launch, the activity initializes the language, conversation and destination pack stores, then
 * shows the Compose App. The signed-in user is read from private preferences. If an email is
 * saved, it syncs billing, registers the FCM token, and runs a retention check-in.
 */
package flight.mode

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope

import com.google.firebase.messaging.FirebaseMessaging

import flight.mode.services.BillingManager
import flight.mode.services.DestinationPackManager
import flight.mode.services.FcmMessagingService
import flight.mode.services.LanguageManager
import flight.mode.services.LocalConversationStore

import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LanguageManager.initialize(this)
        LocalConversationStore.initialize(this)
        DestinationPackManager.initialize(this)
        setContent {
            App()
        }

        // Signed-in state comes only from these preferences; without user_email none of the
        // backend work below runs.
        val prefs = getSharedPreferences("flightmode_prefs", MODE_PRIVATE)
        val userEmail = prefs.getString("user_email", null)
        // A missing user_id reads as 0 and is sent unchanged in the check-in.
        val userId = prefs.getInt("user_id", 0)
        // The locale falls back to zh-HK when the key is absent, and the elvis also covers a null
        // return.
        val currentLocaleTag = prefs.getString("user_locale", "zh-HK") ?: "zh-HK"

        if (userEmail != null) {
            // Both billing calls run on every launch while an email is stored.
            BillingManager.identifyUser(userEmail)
            BillingManager.refreshBackendSubscription(userEmail)
            // Register / refresh FCM token with backend (fire-and-forget)
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Runs only when the token fetch succeeded; a failed fetch is dropped with no
                    // retry.
                    FcmMessagingService.registerTokenWithBackend(
                        context = this,
                        token = task.result,
                        email = userEmail,
                        locale = currentLocaleTag
                    )
                }
            }
            // Best-effort retention check-in; refresh the subscription if the backend granted a reward.
            lifecycleScope.launch {
                // runCatching absorbs network and parsing exceptions so they cannot crash the
                // activity, and lifecycleScope cancels the call if the activity is destroyed
                // first.
                runCatching {
                    val resp = RetrofitClient.api.retentionCheckIn(
                        RetentionCheckInRequest(
                            email = userEmail,
                            userId = userId,
                            locale = currentLocaleTag
                        )
                    )
                    // Error statuses are ignored; a null body or a false rewardGranted leaves the
                    // subscription untouched.
                    if (resp.isSuccessful) {
                        val body = resp.body()
                        if (body?.rewardGranted == true) {
                            BillingManager.refreshBackendSubscription(userEmail)
                        }
                    }
                }
            }
        }
    }
}
