/*
 * Derives store product IDs from script IDs and airport codes and maps store IDs back to prompt
 * identifiers, alongside fixed HKD prices.
 */
package flight.mode.services

object MarketplacePricing {
    const val PAID_SCRIPT_HKD = 8.0
    const val RESOURCE_PACK_HKD = 15.0
    const val SUBSCRIPTION_MONTHLY_HKD = 28.0
    const val SUBSCRIPTION_PRODUCT_ID = "com.flightmode.app.story.subscription.monthly"

    fun scriptProductId(scriptId: String): String = "com.flightmode.app.script.$scriptId"

    /**
     * Uppercasing keeps these IDs consistent with the uppercase form promptIdFromStoreProductId
     * produces.
     */
    fun resourceProductId(destination: String): String {
        val clean = destination.trim().uppercase()
        return "com.flightmode.app.resource.$clean"
    }

    /**
     * Script IDs come back bare, while resource IDs gain "resource_" and are uppercased, e.g.
     * "com.flightmode.app.resource.nrt" gives "resource_NRT". Any other ID, including
     * SUBSCRIPTION_PRODUCT_ID, gives null.
     */
    fun promptIdFromStoreProductId(productId: String): String? =
        when {
            productId.startsWith("com.flightmode.app.script.") ->
                productId.removePrefix("com.flightmode.app.script.")
            productId.startsWith("com.flightmode.app.resource.") ->
                "resource_${productId.removePrefix("com.flightmode.app.resource.").uppercase()}"
            else -> null
        }

    val subscriptionDisplayPrice: String get() = "HK\$ 28"
}
