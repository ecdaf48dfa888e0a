/*
 * Sends a visibility change for the template, with the new public flag and the email, through
 * RetrofitClient.api in a coroutine on the captured scope. A successful response triggers refresh
 * with the shared loading and template list states; an unsuccessful one shows a short toast.
 */
package flight.mode

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import flight.mode.services.LanguageManager
import flight.mode.services.SharedStoryTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TemplateVisibilityToggle(private val scope: CoroutineScope, private val template: SharedStoryTemplate, private val email: String, private val context: Context, private val loadingList: MutableState<Boolean>, private val publicTemplates: MutableState<List<SharedStoryTemplate>>, private val myTemplates: MutableState<List<SharedStoryTemplate>>) : (Boolean) -> Unit {
    override fun invoke(newPublic: Boolean) {
        scope.launch {
        // Any exception thrown by the call lands in onFailure, whose toast appends the exception's
        // localized message.
        runCatching {
            RetrofitClient.api.setTemplateVisibility(
                template.id,
                TemplateVisibilityRequest(newPublic, email),
            )
        }.onSuccess { resp ->
            if (resp.isSuccessful) {
                refresh(scope, email, loadingList, publicTemplates, myTemplates)
            } else {
                Toast.makeText(context, LanguageManager.t("更新失敗"), Toast.LENGTH_SHORT).show()
            }
        }.onFailure {
            Toast.makeText(context, LanguageManager.t("更新失敗") + ": ${it.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
        }
    }
}
