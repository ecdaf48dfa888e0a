/*
 * Deletes a shared story template on the server when invoked as a no-argument callback, launching
 * the request in the supplied coroutine scope. A successful response shows a confirmation toast
 * and then calls refresh with the same email and list states to reload the lists. A non-successful
 * response or a thrown error shows only a failure toast and leaves the lists unchanged.
 */
package flight.mode

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import flight.mode.services.LanguageManager
import flight.mode.services.SharedStoryTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TemplateStudioDeleteAction(
    private val scope: CoroutineScope,
    private val email: String?,
    private val template: SharedStoryTemplate,
    private val context: Context,
    private val loadingListState: MutableState<Boolean>,
    private val publicTemplatesState: MutableState<List<SharedStoryTemplate>>,
    private val myTemplatesState: MutableState<List<SharedStoryTemplate>>
) : () -> Unit {
    override fun invoke() {
        launchDelete()
    }

    fun launchDelete() {
        scope.launch {
            // A null or blank email skips the request entirely, with no toast and no refresh.
            email?.takeIf { it.isNotBlank() }?.let { activeEmail ->
            runCatching { RetrofitClient.api.deleteTemplate(template.id, activeEmail) }
                .onSuccess { response ->
                    if (response.isSuccessful) {
                        Toast.makeText(context, LanguageManager.t("已刪除"), Toast.LENGTH_SHORT).show()
                        // Refresh receives the checked non-blank email rather than the nullable
                        // field.
                        refresh(scope, activeEmail, loadingListState, publicTemplatesState, myTemplatesState)
                    } else {
                        Toast.makeText(context, LanguageManager.t("刪除失敗"), Toast.LENGTH_SHORT).show()
                    }
                }
                .onFailure { error ->
                    Toast.makeText(context, "${LanguageManager.t("刪除失敗")}: ${error.localizedMessage}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
