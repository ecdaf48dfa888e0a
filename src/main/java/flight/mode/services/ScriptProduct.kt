/*
 * Holds a script product's data; its HKD price drives the free flag and price label.
 */
package flight.mode.services

data class ScriptProduct(
    val id: String,
    val audience: ScriptAudience,
    val promptKey: String,
    val title: String,
    val description: String,
    val priceHkd: Double,
    val systemPrompt: String,
    val kickoff: String,
    val bundledDestination: String? = null
) {
    val isFree: Boolean get() = priceHkd <= 0

    /**
     * toInt truncates, so 49.9 shows as "HK$ 49".
     */
    val displayPrice: String get() = if (isFree) LanguageManager.t("免費") else "HK$ ${priceHkd.toInt()}"
}
