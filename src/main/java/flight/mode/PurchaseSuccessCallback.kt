/*
 * After a successful purchase, starts PurchaseRefresh for the destination code in the given scope
 * and shows a success toast.
 */
package flight.mode

import android.content.Context
import android.widget.Toast

import flight.mode.services.LanguageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PurchaseSuccessCallback(
    private val scope: CoroutineScope,
    private val context: Context,
    private val code: String
) : (() -> Unit) {
    override fun invoke() {
        // The toast does not wait for this coroutine to finish.
        scope.launch(block = PurchaseRefresh(code))
        Toast.makeText(context, LanguageManager.t("購買成功！"), Toast.LENGTH_SHORT).show()
    }
}
