package flight.mode

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PackDownloadAction(
    private val code: String,
    private val scope: CoroutineScope,
    private val downloadingPackCode: MutableState<String?>,
    private val context: Context
) : (() -> Unit) {
    override fun invoke() {
        // Only one code is tracked. Starting a second download replaces the first, and a download
        // clears the marker only while it still holds its own code.
        downloadingPackCode.value = code
        scope.launch {
            val result = DestinationPackManager.downloadPack(code)
            // The marker is cleared on success and failure alike, before the result is checked.
            if (downloadingPackCode.value == code) downloadingPackCode.value = null
            if (result.isSuccess) {
                Toast.makeText(context, LanguageManager.t("資源包已下載"), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, LanguageManager.t("下載錯誤"), Toast.LENGTH_LONG).show()
            }
        }
    }
}
