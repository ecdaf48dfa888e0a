/*
 * Reads each form state value once, creates a new session through the conversation store, then
 * navigates to that session's chat route.
 */
package flight.mode

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import flight.mode.services.AIMode
import flight.mode.services.CustomStoryPlan
import flight.mode.services.LocalConversationStore
import flight.mode.services.SpicyTalePairing

// Builds the custom story plan, creates a session for it and opens its chat.
// Genre, setting, opening and initial status are only used for premium users.
suspend fun createCustomStorySession(
    mode: AIMode,
    navController: NavController,
    title: MutableState<String>,
    isPremium: State<Boolean>,
    genre: MutableState<String>,
    protagonist: MutableState<String>,
    partner: MutableState<String>,
    setting: MutableState<String>,
    opening: MutableState<String>,
    initialStatus: MutableState<String>,
    totalEpisodes: MutableState<String>,
    pairing: MutableState<SpicyTalePairing>,
) {
    // The episode count falls back to 40 when the text is not a number and is clamped to 4–80, so
    // "100" becomes 80 and "abc" becomes 40.
    val plan = CustomStoryPlan(
        title.value,
        if (isPremium.value) genre.value else "",
        protagonist.value,
        partner.value,
        if (isPremium.value) setting.value else "",
        if (isPremium.value) opening.value else "",
        if (isPremium.value) initialStatus.value else "",
        totalEpisodes.value.toIntOrNull()?.coerceIn(4, 80) ?: 40,
        pairing.value,
    )
    val session = LocalConversationStore.createSession(mode, spicyTalePairing = pairing.value, customPlan = plan)
    // popUpTo clears back-stack entries above the companion route, so Back from the chat returns
    // to the companion screen.
    navController.navigate("chat/${session.id}") { popUpTo("companion") }
}
