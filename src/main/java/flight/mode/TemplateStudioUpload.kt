/*
 * Sends the template fields held in Compose states to the server through uploadTemplate and
 * reports the outcome with a toast. On success it clears the title, description and both prompts,
 * then calls refresh to reload the template lists. On failure the fields are kept as entered. The
 * uploading flag is reset in finally whatever the outcome.
 */
package flight.mode

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import flight.mode.services.LanguageManager
import flight.mode.services.ScriptAudience
import flight.mode.services.SharedStoryTemplate
import kotlinx.coroutines.CoroutineScope

internal suspend fun uploadTemplateFromStudio(
    email: String,
    context: Context,
    audienceState: MutableState<ScriptAudience>,
    titleState: MutableState<String>,
    descriptionState: MutableState<String>,
    systemPromptState: MutableState<String>,
    kickoffPromptState: MutableState<String>,
    isPublicState: MutableState<Boolean>,
    scope: CoroutineScope,
    loadingListState: MutableState<Boolean>,
    publicTemplatesState: MutableState<List<SharedStoryTemplate>>,
    myTemplatesState: MutableState<List<SharedStoryTemplate>>,
    uploadingState: MutableState<Boolean>
) {
    try {
        // Only ROMANCE maps to sweet; every other audience value is sent as adventure.
        val audience = if (audienceState.value == ScriptAudience.ROMANCE) "sweet" else "adventure"
        val response = RetrofitClient.api.uploadTemplate(
            UploadTemplateRequest(
                titleState.value,
                descriptionState.value,
                audience,
                "",
                systemPromptState.value,
                kickoffPromptState.value,
                isPublicState.value,
                email
            )
        )
        if (response.isSuccessful) {
            Toast.makeText(
                context,
                LanguageManager.t(if (isPublicState.value) "模板已提交並公開" else "模板已提交（私人）"),
                Toast.LENGTH_SHORT
            ).show()
            // Audience and the public flag are not cleared, so the next upload keeps those
            // choices.
            titleState.value = ""
            descriptionState.value = ""
            systemPromptState.value = ""
            kickoffPromptState.value = ""
            refresh(scope, email, loadingListState, publicTemplatesState, myTemplatesState)
        } else {
            val rawError = response.errorBody()?.string().orEmpty()
            // An error body that mentions subscription, in any letter case, selects the
            // subscription message. A missing body becomes an empty string and gets the generic
            // message.
            val message = if (rawError.contains("subscription", ignoreCase = true)) {
                LanguageManager.t("需要有效訂閱才能上載模板")
            } else {
                LanguageManager.t("上載失敗，請稍後再試")
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    } catch (error: Exception) {
        Toast.makeText(
            context,
            "${LanguageManager.t("上載失敗，請稍後再試")}: ${error.localizedMessage}",
            Toast.LENGTH_SHORT
        ).show()
    } finally {
        // Runs after an exception too, so the caller's in-progress flag is always cleared.
        uploadingState.value = false
    }
}
