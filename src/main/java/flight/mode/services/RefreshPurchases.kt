/*
 * Re-reads owned subscriptions and in-app purchases from the billing client and passes each list
 * with an OK result to BillingManager.processPurchases.
 */
package flight.mode.services

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Both queries start without waiting for each other, and nothing here orders their callbacks, so
 * processPurchases gets each product type's list in a separate call.
 */
suspend fun refreshPurchases(){
    // ---- SUBSCRIPTIONS ----
    BillingManager.billingClient?.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    ) { result, purchases ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            BillingManager.processPurchases(purchases)
        }
    }

    // ---- INAPPS ----
    BillingManager.billingClient?.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
    ) { result, purchases ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Non-OK results are dropped silently, leaving the earlier purchase state unchanged.
            BillingManager.processPurchases(purchases)
        }
    }
}
