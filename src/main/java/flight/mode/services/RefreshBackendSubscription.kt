/*
 * Reads the backend subscription status for an email and stores whether it is active in
 * BillingManager.backendPremium, logging any exception.
 */
package flight.mode.services

import android.util.Log
import flight.mode.RetrofitClient

suspend fun refreshBackendSubscription(email: String) {

    try {

        val res = RetrofitClient
            .api
            .subscriptionStatus(email)

        // Non-success replies keep the old flag; an empty body sets it false.
        if (res.isSuccessful) {
            BillingManager
                .backendPremium.value = res.body()?.isActive == true
        }

    } catch (e: Exception) {
        Log.e(
            "BillingManager",
            "Backend subscription status failed: ${e.message}"
        )
    }
}
