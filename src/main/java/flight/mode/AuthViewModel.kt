/*
 * Runs an email one-time-code sign-in. requestCode asks the backend to send a code for the typed
 * email and intent, and on success sets isCodeSent. verifyCode then submits the code. On success
 * it saves the user's identity to shared preferences, passes the email to BillingManager, and
 * registers the messaging token. The fields are Compose state, so the UI reacts to their changes,
 * and each request reads them when it is built. isLoading is set before each call and cleared in
 * finally, and every outcome is reported through a translated Toast.
 */
package flight.mode

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import flight.mode.services.BillingManager
import flight.mode.services.FcmMessagingService
import flight.mode.services.LanguageManager
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {
    var email by mutableStateOf("")
    var code by mutableStateOf("")
    var isCodeSent by mutableStateOf(false)
    var isLoading by mutableStateOf(false)
    /**
     * Sent unchanged with both the code request and the verification request, and starts as
     * "register".
     */
    var intent by mutableStateOf("register")

    fun requestCode(context: Context) {
        // Only a rough check: any non-blank text containing "@" passes, so "a@" is accepted.
        // Rejected input shows a toast, sends nothing and leaves isLoading untouched.
        if (email.isBlank() || !email.contains("@")) {
            Toast.makeText(context, LanguageManager.t("請輸入有效電郵地址。"), Toast.LENGTH_SHORT).show()
            return
        }

        isLoading = true
        viewModelScope.launch {
            try {
                val response = RetrofitClient.api.requestCode(RequestCodeRequest(email, intent))
                // Both an HTTP success and ok == true are required, so a 200 response whose body
                // is null or has ok false goes to the error branch.
                if (response.isSuccessful && response.body()?.ok == true) {
                    isCodeSent = true
                    Toast.makeText(context, LanguageManager.t("驗證碼已發送到你的電郵，10 分鐘內有效。"), Toast.LENGTH_SHORT).show()
                } else {
                    // The raw server error body is shown as is. The translated fallback appears
                    // only when there is no error body.
                    val err = response.errorBody()?.string() ?: LanguageManager.t("發送失敗，請重試")
                    Toast.makeText(context, err, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, LanguageManager.t("網絡錯誤") + ": ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
            }
        }
    }

    fun verifyCode(context: Context, onSuccess: () -> Unit) {
        // Only the length is checked, so any six characters, digits or not, are sent.
        if (code.length != 6) {
            Toast.makeText(context, LanguageManager.t("請輸入 6 位數驗證碼"), Toast.LENGTH_SHORT).show()
            return
        }

        isLoading = true
        viewModelScope.launch {
            try {
                val response = RetrofitClient.api.verifyCode(VerifyCodeRequest(email, code, intent))
                // Unlike requestCode, any non-null body on a successful response counts as
                // verified, with no ok flag checked.
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!
                    // Read once so the stored locale and the locale sent with the token
                    // registration are the same value.
                    val userLocale = LanguageManager.currentLanguage.value.code
                    // Save user identity in SharedPreferences
                    val prefs = context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE)
                    prefs.edit()
                        .putString("user_email", data.email)
                        .putInt("user_id", data.userId)
                        .putString("user_locale", userLocale)
                        .apply()

                    // Billing is keyed by the email the server returned, not by the email the user
                    // typed.
                    BillingManager.identifyUser(data.email)
                    // Refresh the subscription state from the backend
                    BillingManager.refreshBackendSubscription(data.email)

                    // Token registration finishes later in a callback. onSuccess does not wait for
                    // it, and a failed token fetch is skipped without any message.
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            FcmMessagingService.registerTokenWithBackend(context, task.result, data.email, userLocale)
                        }
                    }

                    Toast.makeText(context, LanguageManager.t("登入成功！"), Toast.LENGTH_SHORT).show()
                    // Called only after the preferences edit has been queued and the billing calls
                    // have been made.
                    onSuccess()
                } else {
                    val errStr = response.errorBody()?.string() ?: LanguageManager.t("驗證失敗，請重試")
                    Toast.makeText(context, errStr, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, LanguageManager.t("網絡錯誤") + ": ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            } finally {
                isLoading = false
            }
        }
    }
}
