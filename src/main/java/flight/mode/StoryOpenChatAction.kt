/*
 * Navigates to the chat route built from the given story session's id.
 */
package flight.mode

import androidx.navigation.NavController

import flight.mode.services.StorySession

class StoryOpenChatAction(
    private val navController: NavController,
    private val session: StorySession
) : (() -> Unit) {
    override fun invoke() {
        navController.navigate("chat/${session.id}")
    }
}
