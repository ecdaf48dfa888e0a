/*
 * Starts a billing purchase of one destination's resource product and wires up the success and
 * failure callbacks. If no activity can be found from the context, it shows a failure toast
 * instead.
 */
package flight.mode

import android.content.Context
import android.widget.Toast

import flight.mode.services.BillingManager
import flight.mode.services.LanguageManager
import flight.mode.services.MarketplacePricing

import kotlinx.coroutines.CoroutineScope

class PurchaseClickAction(
    private val context: Context,
    private val code: String,
    private val scope: CoroutineScope
) : (() -> Unit) {
    override fun invoke() {
        // The purchase call takes an activity, so a context that yields none ends the attempt
        // here.
        val activity = findActivity(context)
        if (activity != null) {
            BillingManager.purchaseProduct(
                activity,
                MarketplacePricing.resourceProductId(code),
                PurchaseSuccessCallback(scope, context, code),
                PurchaseFailureCallback(context)
            )
        } else {
            Toast.makeText(context, LanguageManager.t("購買失敗"), Toast.LENGTH_SHORT).show()
        }
    }
}
