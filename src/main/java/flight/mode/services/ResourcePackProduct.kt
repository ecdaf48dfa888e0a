/*
 * Describes one destination pack; its price defaults to RESOURCE_PACK_HKD and displays truncated
 * to whole dollars.
 */
package flight.mode.services

data class ResourcePackProduct(
    val destination: String,
    val city: String,
    val priceHkd: Double = MarketplacePricing.RESOURCE_PACK_HKD,
    val systemPrompt: String = ""
) {
    val displayPrice: String
        get() = "HK\$ ${priceHkd.toInt()}"
}
