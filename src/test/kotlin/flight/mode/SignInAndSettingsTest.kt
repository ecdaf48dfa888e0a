/*
 * Covers email sign-in with a mailed code, rejected input, the language switch, account deletion
 * and the forced-update dialog, all against the stub backend. requestCode launches signed out,
 * enters the email, taps send and waits for the code-sent toast. After that the stub holds a code
 * for that email, which tests read with codeFor.
 */
package flight.mode

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
// Taller than the default so every row is composed; a width qualifier freezes dialogs with text fields.
@Config(qualifiers = "h2400dp")
class SignInAndSettingsTest : AppTestSupport() {
    private fun requestCode(email: String) {
        launch()
        tag("email").performTextInput(email)
        text("發送驗證碼").performClick()
        waitForToast("驗證碼已發送")
    }

    @Test
    fun signInWithTheMailedCodeLandsOnHome() {
        requestCode("pilot@example.com")
        // The !! fails the test if the stub issued no code for this email.
        tag("code").performTextInput(StubBackend.codeFor("pilot@example.com")!!)
        text("登入").performClick()
        waitForText("機上服務與娛樂")
        assertEquals("pilot@example.com", prefs.getString("user_email", null))
    }

    @Test
    fun wrongCodeIsRefusedWithTheBackendsMessage() {
        requestCode("pilot@example.com")
        // This picks a code different from the issued one: "000000", or "111111" when the issued
        // code is "000000".
        val wrong = if (StubBackend.codeFor("pilot@example.com") == "000000") "111111" else "000000"
        tag("code").performTextInput(wrong)
        text("登入").performClick()
        // The toast shows the backend's error text as it stands.
        waitForToast("Invalid or expired code")
        assertNull(prefs.getString("user_email", null))
    }

    @Test
    fun emailWithoutAtStaysOnSignIn() {
        launch()
        tag("email").performTextInput("pilot.example.com")
        text("發送驗證碼").performClick()
        waitForToast("請輸入有效電郵地址。")
        tag("email").assertIsDisplayed()
        // No code exists for the address, showing the request never reached the backend.
        assertNull(StubBackend.codeFor("pilot.example.com"))
    }

    @Test
    fun englishRerendersTheScreens() {
        launch("crew@example.com")
        text("設定").performClick()
        // After the switch, the settings screen, the entertainment tab and the market are all
        // expected in English.
        text("English").performClick()
        waitForText("Sign out")
        text("Entertainment").performClick()
        waitForText("In-flight services & entertainment")
        text("Destination Market").performClick()
        waitForText("Romance · Free")
    }

    @Test
    fun deleteAccountReturnsToSignInWithPrefsCleared() {
        launch("crew@example.com")
        text("設定").performClick()
        text("刪除帳戶").performClick()
        text("確認刪除").performClick()
        // Deletion completes asynchronously. Prefs are polled until user_email is gone before the
        // sign-in screen is checked.
        waitFor("condition", 15_000) { prefs.getString("user_email", null) == null }
        tag("email").assertIsDisplayed()
        assertFalse(prefs.contains("user_id"))
    }

    @Test
    fun forceUpdateConfigShowsTheUpdateDialog() {
        // The flag is set before launch so the config loaded at start already asks for an update.
        StubBackend.appConfig.addProperty("forceUpdate", true)
        launch("crew@example.com")
        waitForText("需要更新")
        text("立即更新").assertIsDisplayed()
    }
}
