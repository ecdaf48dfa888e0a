/*
 * Shows a long toast with the translated purchase-failed label, followed by the reported message.
 */
package flight.mode

import android.content.Context
import android.widget.Toast

import flight.mode.services.LanguageManager

class PurchaseFailureCallback(
    private val context: Context
) : ((String) -> Unit) {
    override fun invoke(msg: String) {
        Toast.makeText(context, LanguageManager.t("購買失敗") + ": $msg", Toast.LENGTH_LONG).show()
    }
}
