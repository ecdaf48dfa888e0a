/*
 * Wraps the Play Billing client and the entitlement state that screens read. Purchase updates
 * reach the listener set in initialize, which runs processPurchases and then the one-shot
 * callbacks stored by purchaseProduct. processPurchases acknowledges new purchases and maps each
 * product id to a destination code or a script id; a subscription triggers a backend status
 * refresh keyed by the email from identifyUser. initialize must run before a purchase, and
 * identifyUser before a subscription purchase, or the backend refresh is skipped. logOut clears
 * all the flows.
 */
package flight.mode.services

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Play Billing client plus the entitlement state the screens read. Premium comes only from the
 * backend's subscription status; store purchases add owned scripts and destinations.
 */
object BillingManager {
    private const val TAG = "BillingManager"

    /**
     * Runs on the main dispatcher; the SupervisorJob keeps one failed launch from cancelling the
     * others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Stays null until initialize runs; the acknowledge call is skipped while it is null.
     */
    var billingClient: BillingClient? = null
        private set

    private var userEmail: String? = null
    /**
     * Only one callback pair is held, so a second purchaseProduct before the store answers
     * replaces the first pair.
     */
    private var pendingSuccess: (() -> Unit)? = null
    private var pendingError: ((String) -> Unit)? = null

    /** Set by refreshBackendSubscription from api/subscriptions/status. */
    val backendPremium = MutableStateFlow(false)

    /** Destination codes bought one by one, upper case, e.g. "HKG". */
    val purchasedDestinations = MutableStateFlow<Set<String>>(emptySet())

    /** Script ids bought one by one. */
    val ownedScriptIds = MutableStateFlow<Set<String>>(emptySet())

    fun initialize(context: Context) {
        // The application context keeps the long-lived client from holding on to an Activity.
        val client = BillingClient.newBuilder(context.applicationContext)
            .setListener { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    processPurchases(purchases)
                    pendingSuccess?.invoke()
                } else {
                    // A blank debug message becomes "code <responseCode>", so onError always gets
                    // some text.
                    pendingError?.invoke(result.debugMessage.ifBlank { "code ${result.responseCode}" })
                }
                // Both callbacks are cleared after either outcome, so a later purchase update
                // cannot run a finished purchase's callbacks again.
                pendingSuccess = null
                pendingError = null
            }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Once the connection is up, purchases already held on the account are
                    // reloaded into the flows.
                    scope.launch { refreshPurchases() }
                } else {
                    Log.w(TAG, "Billing unavailable: ${result.responseCode} ${result.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected")
            }
        })
    }

    fun identifyUser(email: String) {
        userEmail = email
    }

    fun refreshBackendSubscription(email: String) {
        // The fully qualified name calls the top-level function of the same name rather than this
        // member, which would call itself forever.
        scope.launch { flight.mode.services.refreshBackendSubscription(email) }
    }

    /**
     * onSuccess runs when the store delivers the purchase; onError when the product can't be
     * found or the store answers with an error.
     */
    fun purchaseProduct(activity: Activity, productId: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        pendingSuccess = onSuccess
        pendingError = onError
        // Qualified for the same reason; onError is also passed on so a product lookup failure can
        // be reported from there.
        scope.launch { flight.mode.services.purchaseProduct(productId, onError, activity) }
    }

    fun processPurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Pending and other non-purchased states add nothing until the store reports them as
            // PURCHASED.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            // The acknowledgement runs in the background, and its result is only logged.
            if (!purchase.isAcknowledged) {
                billingClient?.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                ) { result -> Log.d(TAG, "Acknowledged: ${result.responseCode}") }
            }
            for (productId in purchase.products) {
                // Ids that do not map to a prompt id come back as null and are skipped below.
                val promptId = MarketplacePricing.promptIdFromStoreProductId(productId)
                when {
                    // The backend verifies the subscription; its status is what unlocks premium.
                    productId == MarketplacePricing.SUBSCRIPTION_PRODUCT_ID ->
                        userEmail?.let { refreshBackendSubscription(it) }
                    promptId == null -> Unit
                    // For example, prompt id "resource_HKG" adds "HKG" to purchasedDestinations;
                    // the += builds a new set, so the flow emits.
                    promptId.startsWith("resource_") ->
                        purchasedDestinations.value += promptId.removePrefix("resource_")
                    else -> ownedScriptIds.value += promptId
                }
            }
        }
    }

    /**
     * Resets every flow to the value it starts with and forgets the email.
     */
    fun logOut() {
        userEmail = null
        backendPremium.value = false
        purchasedDestinations.value = emptySet()
        ownedScriptIds.value = emptySet()
    }
}
