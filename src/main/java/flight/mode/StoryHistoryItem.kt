/*
 * Renders one story history row by picking the session at the given index and passing SessionCard
 * two remembered callbacks: opening it through StoryOpenChatAction, or launching a coroutine that
 * deletes it from the local conversation store.
 */
package flight.mode

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import flight.mode.services.LocalConversationStore
import flight.mode.services.StorySession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Item content for the story history list: a session card that opens the session
 * or deletes it from the local conversation store.
 */
class StoryHistoryItem(private val items: List<StorySession>, private val navController: NavController, private val scope: CoroutineScope) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        receiver: LazyItemScope,
        index: Int,
    ) {
        with(receiver) {
            val session = items[index]
            // Keyed on controller and session, so recompositions reuse the same callback until the
            // row holds another session.
            val onOpen =
                remember(navController, session) {
                    StoryOpenChatAction(navController, session)
                }
            val onDelete =
                remember(scope, session) {
                    {
                        scope.launch {
                            LocalConversationStore.deleteSession(session.id)
                        }
                        // Ends with Unit so the lambda yields Unit, not the launched Job.
                        Unit
                    }
                }
            SessionCard(session = session, onOpen = onOpen, onDelete = onDelete)
        }
    }
}
