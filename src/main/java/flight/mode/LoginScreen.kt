/*
 * Drives sign-in in two steps held by AuthViewModel: request a code for the typed e-mail, then
 * verify that code, after which the user lands on home. The screen only reads and writes the view
 * model's email, code, isCodeSent and isLoading fields, while requestCode and verifyCode do the
 * work. A guest path skips both steps by setting a flag in flightmode_prefs.
 */
package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import flight.mode.services.LanguageManager

/** E-mail, then the 6-digit code the backend mailed; guests skip both. */
@Composable
fun LoginScreen(navController: NavController, viewModel: AuthViewModel = viewModel()) {
    val context = LocalContext.current
    // Navigating home pops "login" inclusively, so the login form is removed from the back stack
    // and Back does not return to it.
    val toHome = { navController.navigate("home") { popUpTo("login") { inclusive = true } } }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(LanguageManager.t("機上檔 | FlightMode AI"), color = AppColors.TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(LanguageManager.t("與離線 AI 伴侶同飛"), color = AppColors.TextSecondary)
        OutlinedTextField(
            value = viewModel.email,
            onValueChange = { viewModel.email = it.trim() },
            label = ComposableSingletonsMainActivityKt.emailLabel,
            enabled = !viewModel.isCodeSent,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("email"),
        )
        if (viewModel.isCodeSent) {
            OutlinedTextField(
                value = viewModel.code,
                onValueChange = { viewModel.code = it.trim() },
                label = ComposableSingletonsMainActivityKt.verificationCodeLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("code"),
            )
        }
        // While a request is running, the send, login, resend and change buttons are replaced by
        // the spinner, so the same step cannot be started twice.
        if (viewModel.isLoading) {
            CircularProgressIndicator(color = AppColors.PrimaryAccent)
        } else if (viewModel.isCodeSent) {
            Button(onClick = { viewModel.verifyCode(context, toHome) }, modifier = Modifier.fillMaxWidth()) {
                Text(LanguageManager.t("登入"))
            }
            TextButton(onClick = { viewModel.requestCode(context) }, content = ComposableSingletonsMainActivityKt.resendCodeButtonContent)
            // Changing the e-mail clears the entered code and reopens the e-mail field by
            // resetting isCodeSent directly.
            TextButton(
                onClick = { viewModel.isCodeSent = false; viewModel.code = "" },
                content = ComposableSingletonsMainActivityKt.changeEmailButtonContent,
            )
        } else {
            Button(onClick = { viewModel.requestCode(context) }, modifier = Modifier.fillMaxWidth()) {
                Text(LanguageManager.t("發送驗證碼"))
            }
        }
        // Guest mode only writes guest_mode = true before leaving; no user_email is stored, which
        // SettingsScreen treats as signed out.
        TextButton(
            onClick = {
                context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE).edit().putBoolean("guest_mode", true).apply()
                toHome()
            },
            content = ComposableSingletonsMainActivityKt.continueAsGuestButtonContent,
        )
    }
}
