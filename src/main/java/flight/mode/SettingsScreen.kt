/*
 * Shows the settings list: language chips, an answer-temperature slider, the model download,
 * purchase restore and account actions. Values come from flightmode_prefs, from LanguageManager's
 * language flow and from ModelDownloadService. Two dialogs, model download and delete-account
 * confirmation, are drawn outside the list and toggled by remembered booleans.
 */
package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import flight.mode.services.AppLanguage
import flight.mode.services.BillingManager
import flight.mode.services.LanguageManager
import flight.mode.services.ModelDownloadService
import kotlinx.coroutines.launch
import java.util.Locale

/** Stored answer temperature, handed to LiteRTEngineManager.prepare. */
internal const val TEMPERATURE_KEY = "answer_temperature"
/**
 * Used when nothing is stored yet; it lies inside the slider's 0.1–1.2 range.
 */
internal const val DEFAULT_TEMPERATURE = 0.7f

@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE) }
    // The e-mail is read once when the screen enters composition and decides between the sign-in
    // button and the sign-out and delete buttons.
    val email = remember { prefs.getString("user_email", null) }
    val language by LanguageManager.currentLanguage.collectAsState()
    val temperature = remember { mutableFloatStateOf(prefs.getFloat(TEMPERATURE_KEY, DEFAULT_TEMPERATURE)) }
    val showDownload = remember { mutableStateOf(false) }
    // Keyed on showDownload, so hasBaseModel is checked again when the download dialog opens or
    // closes rather than on every recomposition.
    val hasModel = remember(showDownload.value) { ModelDownloadService.hasBaseModel(context) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }
    val restore = rememberRestoreAction()

    MainScaffold(navController, "settings") {
        item { SectionTitle(LanguageManager.t("語言")) }
        item {
            Row {
                // Tapping a chip only calls setLanguage; the highlighted chip follows the
                // collected flow, so the selection moves when LanguageManager emits.
                AppLanguage.entries.forEach { option ->
                    FilterChip(
                        selected = option == language,
                        onClick = { LanguageManager.setLanguage(option) },
                        label = { Text(option.displayName) },
                    )
                }
            }
        }
        item { SectionTitle(LanguageManager.t("回答風格")) }
        item {
            // Locale.ROOT keeps a dot decimal separator on every device, so 0.73 reads "0.7".
            Text(String.format(Locale.ROOT, "%.1f", temperature.floatValue), color = AppColors.TextSecondary)
            Slider(
                value = temperature.floatValue,
                onValueChange = { temperature.floatValue = it },
                onValueChangeFinished = { prefs.edit().putFloat(TEMPERATURE_KEY, temperature.floatValue).apply() },
                valueRange = 0.1f..1.2f,
            )
        }
        item {
            if (hasModel) {
                Text(LanguageManager.t("已下載"), color = AppColors.SuccessGreen)
            } else {
                Button(onClick = { showDownload.value = true }) { Text(LanguageManager.t("下載模型")) }
            }
        }
        item {
            OutlinedButton(
                onClick = restore,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMainActivityKt.restorePurchasesButtonContent,
            )
        }
        if (email == null) {
            item {
                // Leaving guest mode removes the flag before opening login, and popUpTo(0) clears
                // the whole back stack.
                Button(
                    onClick = {
                        prefs.edit().remove("guest_mode").apply()
                        navController.navigate("login") { popUpTo(0) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsMainActivityKt.signInButtonContent,
                )
            }
        } else {
            item {
                // Sign-out calls BillingManager.logOut and then clears every key in
                // flightmode_prefs, including the saved temperature.
                OutlinedButton(
                    onClick = {
                        BillingManager.logOut()
                        prefs.edit().clear().apply()
                        navController.navigate("login") { popUpTo(0) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsMainActivityKt.signOutButtonContent,
                )
            }
            item {
                TextButton(
                    onClick = { showDeleteConfirmation.value = true },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsMainActivityKt.deleteAccountButtonContent,
                )
            }
        }
    }

    // Closing the dialog sets showDownload back to false, which also re-runs the hasBaseModel
    // check above.
    if (showDownload.value) ModelDownloadDialog(onDone = { showDownload.value = false })
    if (showDeleteConfirmation.value) {
        // The confirm button is disabled while isDeleting is true, so a second tap cannot start
        // another deletion.
        AlertDialog(
            onDismissRequest = { showDeleteConfirmation.value = false },
            title = ComposableSingletonsMainActivityKt.deleteAccountDialogTitle,
            text = ComposableSingletonsMainActivityKt.deleteAccountDialogText,
            confirmButton = {
                TextButton(
                    enabled = !isDeleting.value,
                    onClick = {
                        isDeleting.value = true
                        scope.launch {
                            // The stored e-mail, user id, prefs and both dialog state holders are
                            // handed to deleteAccountAndLogOut.
                            deleteAccountAndLogOut(email, prefs.getInt("user_id", 0), prefs, navController, isDeleting, showDeleteConfirmation)
                        }
                    },
                    content = ComposableSingletonsMainActivityKt.confirmDeleteButtonContent,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteConfirmation.value = false },
                    content = ComposableSingletonsMainActivityKt.dismissDeleteButtonContent,
                )
            },
        )
    }
}
