/*
 * Deletes the account on the server only when there is a non-blank email and a positive user id.
 * Whatever the server does, it then logs out locally: it logs out of billing, clears preferences,
 * resets the dialog flags and navigates to login.
 */
package flight.mode

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import flight.mode.services.BillingManager

suspend fun deleteAccountAndLogOut(
    email: String?,
    userId: Int,
    prefs: SharedPreferences,
    navController: NavController,
    isDeleting: MutableState<Boolean>,
    showDeleteConfirmation: MutableState<Boolean>
) {
    try {
        if (!email.isNullOrBlank() && userId > 0) {
            RetrofitClient.api.deleteAccount(DeleteAccountRequest(email = email, userId = userId))
        }
    } catch (_: Exception) {
        // A failed server call still logs the user out locally
    } finally {
        BillingManager.logOut()
        prefs.edit().clear().apply()
        isDeleting.value = false
        showDeleteConfirmation.value = false
        navController.navigate("login") {
            // popUpTo(0) clears the whole back stack, so back cannot return to signed-in screens.
            popUpTo(0)
        }
    }
}
