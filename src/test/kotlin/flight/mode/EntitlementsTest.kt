/*
 * Checks entitlement rules below the UI by calling BillingManager, DestinationPackManager and
 * StoryEnergyManager directly on the application context. setUp starts the stub backend, logs
 * billing out and initializes the pack manager before each test, because these objects keep their
 * state across tests in the same process.
 */
package flight.mode

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.Purchase
import flight.mode.services.BillingManager
import flight.mode.services.DestinationPackManager
import flight.mode.services.StoryEnergyManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubBackend

@RunWith(RobolectricTestRunner::class)
class EntitlementsTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StubBackend.start()
        BillingManager.logOut()
        DestinationPackManager.initialize(context)
    }

    /**
     * Builds a billing Purchase from JSON with the given productId and purchaseState. The order id
     * and token are derived from the product id, for example "o-com.flightmode.app.resource.kix"
     * and "t-com.flightmode.app.resource.kix".
     */
    private fun purchase(productId: String, state: Int) = Purchase(
        """{"orderId":"o-$productId","packageName":"flight.mode","productId":"$productId","purchaseState":$state,"purchaseToken":"t-$productId","acknowledged":true}""",
        "signature",
    )

    @Test
    fun storePurchasesUnlockTheirDestinationOrScriptOnlyOncePurchased() {
        // The suffix after "resource." is expected as an upper-cased destination, so "kix" becomes
        // "KIX". The suffix after "script." is expected as the script id. The NRT purchase has
        // purchaseState 4 rather than 0 and is expected to unlock nothing. No purchase here sets
        // backendPremium.
        BillingManager.processPurchases(listOf(
            purchase("com.flightmode.app.resource.kix", 0),
            purchase("com.flightmode.app.script.script_mystery_001", 0),
            purchase("com.flightmode.app.resource.NRT", 4),
        ))
        assertEquals(setOf("KIX"), BillingManager.purchasedDestinations.value)
        assertEquals(setOf("script_mystery_001"), BillingManager.ownedScriptIds.value)
        assertFalse(BillingManager.backendPremium.value)
    }

    @Test
    fun unknownDestinationFallsBackToAnOfflinePack() {
        // " sin " is expected to be trimmed and upper-cased to "SIN". With no pack on the backend
        // for it, the result is marked as the offline fallback.
        val pack = runBlocking { DestinationPackManager.downloadPack(" sin ") }.getOrThrow()
        assertEquals("offline-fallback", pack.source)
        assertTrue(DestinationPackManager.hasDownloaded("SIN"))
        // The pack is deleted so it does not stay behind for later tests.
        DestinationPackManager.deletePack("SIN")
    }

    @Test
    fun expiredEnergyLockRefillsTheAllowance() {
        // A free user gets two story starts. After the second the status is locked and a third is
        // refused, while a premium call still succeeds.
        assertTrue(StoryEnergyManager.consumeIfNeeded(context, isPremium = false))
        assertTrue(StoryEnergyManager.consumeIfNeeded(context, isPremium = false))
        assertTrue(StoryEnergyManager.status(context).isLocked)
        assertFalse(StoryEnergyManager.consumeIfNeeded(context, isPremium = false))
        assertTrue(StoryEnergyManager.consumeIfNeeded(context, isPremium = true))
        // Setting lockedUntil one millisecond in the past is expected to end the lock and bring
        // remaining back to 2.
        context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE).edit()
            .putLong("flightmode.energy.lockedUntil", System.currentTimeMillis() - 1).commit()
        assertEquals(2, StoryEnergyManager.status(context).remaining)
    }
}
