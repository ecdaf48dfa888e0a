/*
 * Handles the push token and incoming push messages. A new token is posted to the backend only
 * when a signed-in email is stored in preferences, along with the stored locale. Incoming messages
 * are turned into a local notification through NotificationPoster. The companion holds one
 * OkHttpClient that every registration call shares.
 */
package flight.mode.services

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import flight.mode.RetrofitClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

class FcmMessagingService : FirebaseMessagingService() {
    /**
     * A new token is registered only for a signed-in user; guests have no email to key it by.
     */
    override fun onNewToken(token: String) {
        // Reads the same preferences file and keys where the user's email and locale are stored.
        val prefs = getSharedPreferences("flightmode_prefs", MODE_PRIVATE)
        val email = prefs.getString("user_email", null) ?: return
        // The locale is "zh-HK" when the key is missing.
        registerTokenWithBackend(this, token, email, prefs.getString("user_locale", "zh-HK") ?: "zh-HK")
    }

    /**
     * Data keys win over the notification block; a missing flight number still posts.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        NotificationPoster.show(
            this,
            data["flightNumber"].orEmpty(),
            data["title"] ?: message.notification?.title.orEmpty(),
            data["body"] ?: message.notification?.body.orEmpty()
        )
    }

    companion object {
        private const val TAG = "FcmMessagingService"
        /**
         * A single client is shared by every registration call instead of building one per call.
         */
        private val client = OkHttpClient()

        /**
         * Fire-and-forget: the request is queued and a failure is only logged.
         */
        fun registerTokenWithBackend(context: Context, token: String, email: String, locale: String) {
            // The body is a JSON object with token, email, locale and platform, where platform is
            // always "android".
            val body = Gson().toJson(
                mapOf("token" to token, "email" to email, "locale" to locale, "platform" to "android")
            ).toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url(RetrofitClient.hostFor("https://api.app.example/") + "api/push/register")
                .post(body)
                .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Token registration failed: ${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    // The response is closed to release its connection; its status is not checked,
                    // so a non-2xx answer is not logged.
                    response.close()
                }
            })
        }
    }
}
