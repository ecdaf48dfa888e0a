/*
 * Lets the user write a shared story template, upload it, and browse their own templates and the
 * public ones. Each form field is a remembered state. The upload button checks the required
 * fields, sets uploading and hands every field and list state to uploadTemplateFromStudio in a
 * coroutine. The lists come from rememberTemplateLists and are reloaded by refresh from the
 * toolbar button, which shares the same loading, public and own list states with the upload path.
 */
package flight.mode

import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.navigation.NavController
import flight.mode.services.BillingManager
import flight.mode.services.LanguageManager
import flight.mode.services.ScriptAudience
import kotlinx.coroutines.launch

/**
 * The email falls back to an empty string, which refresh treats as blank, so a signed-out user
 * reloads only the public list.
 */
@Composable
fun TemplateStudioScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val templates = rememberTemplateLists()
    val email = templates.email.orEmpty()
    val loadingList = templates.loading
    val publicTemplates = templates.publicTemplates
    val myTemplates = templates.myTemplates
    val isPremium = BillingManager.backendPremium.collectAsState()
    val audience = remember { mutableStateOf(ScriptAudience.GENERAL) }
    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val systemPrompt = remember { mutableStateOf("") }
    val kickoffPrompt = remember { mutableStateOf("") }
    // Templates are public by default.
    val isPublic = remember { mutableStateOf(true) }
    val uploading = remember { mutableStateOf(false) }

    SubScreen(
        navController,
        LanguageManager.t("劇本模板工房"),
        actions = {
            IconButton(onClick = { refresh(scope, email, loadingList, publicTemplates, myTemplates) }, content = ComposableSingletonsMainActivityKt.refreshIcon)
        },
    ) {
        item {
            Row {
                listOf(ScriptAudience.GENERAL, ScriptAudience.ROMANCE).forEach { option ->
                    FilterChip(selected = audience.value == option, onClick = { audience.value = option }, label = { Text(LanguageManager.t(option.label)) })
                }
            }
        }
        item { LabeledField(title, "故事名稱") }
        item { LabeledField(description, "簡介") }
        item { LabeledField(systemPrompt, "系統提示 (System Prompt)") }
        item { LabeledField(kickoffPrompt, "開場白首段 (Kickoff Prompt)") }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(LanguageManager.t("儲存到我的劇本（私人）"), color = AppColors.TextPrimary, modifier = Modifier.weight(1f))
                // The switch shows the inverse of isPublic: turning it on stores false, which
                // keeps the template private.
                Switch(checked = !isPublic.value, onCheckedChange = { isPublic.value = !it }, modifier = Modifier.testTag("privateSwitch"))
            }
        }
        item {
            Button(
                enabled = !uploading.value,
                onClick = {
                    if (title.value.isBlank() || kickoffPrompt.value.isBlank()) {
                        Toast.makeText(context, LanguageManager.t("請填寫標題與開場白首段"), Toast.LENGTH_SHORT).show()
                        // Returns from the click lambda before uploading is set, so a failed check
                        // leaves the button enabled.
                        return@Button
                    }
                    uploading.value = true
                    scope.launch {
                        uploadTemplateFromStudio(
                            email, context, audience, title, description, systemPrompt, kickoffPrompt, isPublic,
                            scope, loadingList, publicTemplates, myTemplates, uploading,
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(LanguageManager.t("劇本模板上載")) }
        }
        item(content = ComposableSingletonsMainActivityKt.myScriptsTitleItem)
        val mine = myTemplates.value
        // Rows are keyed by template id, so a row keeps its state when the list reorders.
        items(mine.size, key = TemplateStudioKeyAt({ it.id }, mine), contentType = TemplateStudioContentTypeAt(TemplateStudioNullContentType, mine)) {
            TemplateStudioItemContent(mine, scope, navController, context, isPremium, email, loadingList, publicTemplates, myTemplates)(this, it)
        }
        item(content = ComposableSingletonsMainActivityKt.freeTemplatesTitleItem)
        val public = publicTemplates.value
        if (loadingList.value) item(content = ComposableSingletonsMainActivityKt.templatesLoadingItem)
        else if (public.isEmpty()) item(content = ComposableSingletonsMainActivityKt.noPublicTemplatesItem)
        // Public keys get a "public-" prefix, so a template that is in both lists does not repeat
        // a key in the same lazy list.
        items(public.size, key = TemplateStudioKeyAt({ "public-" + it.id }, public)) {
            TemplateStudioPublicItemContent(public, scope, navController)(this, it)
        }
    }
}
