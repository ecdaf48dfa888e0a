/*
 * Looks up one product id through the billing client, trying it as a subscription first and
 * falling back to a one-time in-app product, then opens the purchase screen. Both lookups run on
 * the IO dispatcher, and the chosen reply is kept in queryResult, which stays null if neither
 * lookup succeeds. BillingManager.billingClient must be set before this is called: when it is
 * null, both queries give null and the caller gets the not-found error.
 */
package flight.mode.services

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun purchaseProduct(productId: String, onError: (String) -> Unit, activity: Activity) {
    val subscriptionProducts = listOf(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    )

    val inappProducts = listOf(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
    )
    var queryResult: ProductDetailsResult? = null
    //first check if it is subscription
    val subsParams = QueryProductDetailsParams.newBuilder()
        .setProductList(subscriptionProducts)
        .build()
    val subsRes = withContext(Dispatchers.IO) {
        BillingManager.billingClient?.queryProductDetails(subsParams)
    }
    // The fallback runs on a non-OK code, a null client or an empty detail list, so an OK reply
    // that holds no details still leads to the INAPP query.
    if (subsRes?.billingResult?.responseCode != BillingClient.BillingResponseCode.OK
        || subsRes.productDetailsList.isNullOrEmpty()
    ) {
        //request for IAP
        val iapParams = QueryProductDetailsParams.newBuilder()
            .setProductList(inappProducts)
            .build()
        val iapRes = withContext(Dispatchers.IO) {
            BillingManager.billingClient?.queryProductDetails(iapParams)
        }
        // A failed in-app query leaves queryResult null, so it is reported below as not found
        // rather than by its response code.
        if (iapRes?.billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
            queryResult = iapRes
        }
    } else {
        queryResult = subsRes
    }

    // Launch the purchase flow for the found product, or report that none was found
    withContext(Dispatchers.Main) {
        // Only the first detail is used, since each query asks for a single id.
        val productDetails = queryResult?.productDetailsList?.firstOrNull()
        if (productDetails == null) {
            onError("Product not found: $productId")
            return@withContext
        }
        val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
        // The first subscription offer's token is attached; in-app products have no subscription
        // offers, so no token is set for them.
        productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let {
            productParamsBuilder.setOfferToken(it)
        }
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParamsBuilder.build()))
            .build()
        BillingManager.billingClient?.launchBillingFlow(activity, flowParams)
    }
}
