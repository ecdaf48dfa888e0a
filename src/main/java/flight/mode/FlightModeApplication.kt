/*
 * Initializes Firebase, then billing, once when the application process starts.
 */
package flight.mode

import android.app.Application

import com.google.firebase.FirebaseApp

import flight.mode.services.BillingManager

class FlightModeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // A billing setup exception is only printed, so startup carries on without it.
        try {
            BillingManager.initialize(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
