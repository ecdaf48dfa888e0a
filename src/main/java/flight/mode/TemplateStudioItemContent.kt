/*
 * Renders one row of a lazy list of the user's own templates, picked by index. Each row builds
 * open, delete and share callbacks and passes them to MyTemplateCard. The delete and visibility
 * actions all receive the same loading flag and the same public and personal template list states.
 * Whatever they write there is therefore seen by every row this class builds.
 */
package flight.mode

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import flight.mode.services.SharedStoryTemplate
import kotlinx.coroutines.CoroutineScope

internal class TemplateStudioItemContent(
    private val items: List<SharedStoryTemplate>,
    private val scope: CoroutineScope,
    private val navController: NavController,
    private val context: Context,
    private val isPremium: State<Boolean>,
    private val email: String,
    private val loadingList: MutableState<Boolean>,
    private val publicTemplates: MutableState<List<SharedStoryTemplate>>,
    private val myTemplates: MutableState<List<SharedStoryTemplate>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie inside items, since List.get throws IndexOutOfBoundsException
        // otherwise.
        val template = items[index]
        val onOpen = remember(scope, navController, template) {
            StartFromTemplateAction(template, scope, navController)
        }
        // The only keys are scope, template and context. A change to email or to one of the three
        // states alone keeps the action built earlier.
        val onDelete = remember(scope, template, context) {
            TemplateStudioDeleteAction(
                scope = scope,
                template = template,
                email = email,
                context = context,
                loadingListState = loadingList,
                publicTemplatesState = publicTemplates,
                myTemplatesState = myTemplates,
            )
        }
        // This uses the same keys as the delete action, so the toggle is rebuilt when the row's
        // template changes.
        val onShare = remember(scope, context, template) {
            TemplateVisibilityToggle(
                scope = scope,
                email = email,
                template = template,
                context = context,
                loadingList = loadingList,
                publicTemplates = publicTemplates,
                myTemplates = myTemplates,
            )
        }
        // Reading isPremium.value during composition makes this row recompose whenever the premium
        // state changes.
        MyTemplateCard(
            template = template,
            isPremium = isPremium.value,
            onOpen = onOpen,
            onDelete = onDelete,
            onShare = onShare,
        )
    }
}
