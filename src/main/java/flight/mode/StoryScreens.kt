/*
 * Three Compose screens make up the story flow. ModeHistoryScreen lists the stored sessions of one
 * mode and gates new starts on story energy: chat modes create a session at once, while text-RPG
 * modes go to StoryPickerScreen. The picker gathers custom, built-in, destination, own and daily
 * stories into one list, and every pick goes through a PendingStorySetup state that
 * StorySetupDialog reads. CustomStoryScreen keeps each plan field in its own remembered state and
 * hands them all to createCustomStorySession once energy has been consumed. Entitlement comes from
 * BillingManager flows collected as state, so the lists recompose when purchases change.
 */
package flight.mode

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.navigation.NavController
import flight.mode.services.AIMode
import flight.mode.services.BillingManager
import flight.mode.services.LanguageManager
import flight.mode.services.LocalConversationStore
import flight.mode.services.MarketplaceCatalog
import flight.mode.services.ScriptAudience
import flight.mode.services.SpicyTalePairing
import flight.mode.services.StoryEnergyManager
import kotlinx.coroutines.launch

/** Sessions of one mode, newest first, with a button that starts another. */
@Composable
fun ModeHistoryScreen(navController: NavController, mode: AIMode) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collecting the store's flow makes the list recompose whenever a session is added or removed.
    val allSessions by LocalConversationStore.sessionsFlow.collectAsState()
    // The filter runs on every recomposition and keeps the store's order.
    val sessions = allSessions.filter { it.mode == mode.rawValue }
    val isPremium by BillingManager.backendPremium.collectAsState()
    SubScreen(navController, mode.title) {
        item {
            Button(
                onClick = {
                    if (mode.isTextRpg) {
                        // Energy is spent when the picked story starts; a locked user goes to the paywall now.
                        if (!isPremium && StoryEnergyManager.status(context).isLocked) {
                            refuseForEnergy(context, navController)
                        } else {
                            navController.navigate("stories/${mode.rawValue}")
                        }
                    } else if (StoryEnergyManager.consumeIfNeeded(context, isPremium)) {
                        // The session is created in a coroutine, and navigation follows only once
                        // it exists.
                        scope.launch {
                            val session = LocalConversationStore.createSession(mode)
                            navController.navigate("chat/${session.id}")
                        }
                    } else {
                        refuseForEnergy(context, navController)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(LanguageManager.t(if (mode.isTextRpg) "開始新連載" else "開始新對話")) }
        }
        // Each row gets its index into the filtered list, so the list and its row content must
        // come from the same sessions value.
        items(sessions.size, contentType = StoryHistoryContentType({ "session" }, sessions)) {
            StoryHistoryItem(sessions, navController, scope)(this, it)
        }
    }
}

/** Custom entry, built-in scripts, destination stories and templates for one text-RPG mode. */
@Composable
fun StoryPickerScreen(navController: NavController, mode: AIMode) {
    val templates = rememberTemplateLists()
    val isPremium = BillingManager.backendPremium.collectAsState()
    val purchasedDestinations = BillingManager.purchasedDestinations.collectAsState()
    // Null means no dialog is open; the rows fill it in when a story is picked, and
    // StorySetupDialog reads the same state.
    val pending = remember { mutableStateOf<PendingStorySetup?>(null) }
    val popTo = "history/{mode}"
    // Only SPICY_TALE shows romance scripts; every other mode gets the general ones.
    val audience = if (mode == AIMode.SPICY_TALE) ScriptAudience.ROMANCE else ScriptAudience.GENERAL
    val scripts = MarketplaceCatalog.scriptProducts.filter { it.audience == audience }
    // Destination stories appear only for BOREDOM, so their header is skipped for other modes.
    val destinationStories = if (mode == AIMode.BOREDOM) MarketplaceCatalog.bundledPackStories else emptyList()
    // Both template lists are narrowed to templates whose companionMode equals the screen's mode.
    val mine = templates.myTemplates.value.filter { it.companionMode == mode }
    val daily = templates.daily.filter { it.companionMode == mode }
    SubScreen(navController, LanguageManager.t("選擇故事")) {
        item {
            StoryPickRow(LanguageManager.t("自訂全新故事"), LanguageManager.t("由零開始設定角色、世界觀與開場。"), null, false) {
                navController.navigate("custom/${mode.rawValue}")
            }
        }
        item(content = ComposableSingletonsMainActivityKt.builtInScriptsTitleItem)
        items(scripts.size) { with(LockedStoryItem(scripts, navController, popTo, isPremium, pending)) { invoke(it) } }
        if (destinationStories.isNotEmpty()) {
            item(content = ComposableSingletonsMainActivityKt.destinationStoriesTitleItem)
            items(destinationStories.size) {
                with(OwnedStoryItem(destinationStories, popTo, navController, isPremium, purchasedDestinations, pending)) { invoke(it) }
            }
        }
        if (mine.isNotEmpty()) {
            item(content = ComposableSingletonsMainActivityKt.storyMyScriptsTitleItem)
            items(mine.size) { with(SharedStoryItem(mine, popTo, pending)) { invoke(it) } }
        }
        item(content = ComposableSingletonsMainActivityKt.storyDailyScriptsTitleItem)
        // The loading item takes priority over the empty item; the daily rows below are added
        // either way, so entries loaded earlier still show during a reload.
        if (templates.loading.value) item(content = ComposableSingletonsMainActivityKt.storyLoadingItem)
        else if (daily.isEmpty()) item(content = ComposableSingletonsMainActivityKt.noDailyScriptsItem)
        items(daily.size) { with(SharedStoryItem(daily, popTo, pending)) { invoke(it) } }
    }
    // The dialog sits outside the list and gets the State objects themselves, so it reads the
    // current premium value when it opens.
    StorySetupDialog(pending, navController, isPremium)
}

/** Free users set names, pairing and rounds; the rest of the plan is for subscribers. */
@Composable
fun CustomStoryScreen(navController: NavController, mode: AIMode) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isPremium = BillingManager.backendPremium.collectAsState()
    // Each field is remembered for as long as the screen stays composed and starts empty.
    val title = remember { mutableStateOf("") }
    val genre = remember { mutableStateOf("") }
    val protagonist = remember { mutableStateOf("") }
    val partner = remember { mutableStateOf("") }
    val setting = remember { mutableStateOf("") }
    val opening = remember { mutableStateOf("") }
    val initialStatus = remember { mutableStateOf("") }
    // The round count is kept as text because LabeledField edits strings; it starts at "40".
    val totalEpisodes = remember { mutableStateOf("40") }
    // Modes other than SPICY_TALE never show the chips, so they always keep STRAIGHT.
    val pairing = remember { mutableStateOf(SpicyTalePairing.STRAIGHT) }
    SubScreen(navController, LanguageManager.t("自訂故事")) {
        item { LabeledField(title, "故事名稱") }
        item { LabeledField(protagonist, "主角姓名") }
        item { LabeledField(partner, "對象 / 伙伴姓名") }
        // The pairing chips are shown only for SPICY_TALE.
        if (mode == AIMode.SPICY_TALE) {
            item {
                Row {
                    SpicyTalePairing.entries.forEach { option ->
                        FilterChip(selected = pairing.value == option, onClick = { pairing.value = option }, label = { Text(option.title) })
                    }
                }
            }
        }
        item { LabeledField(totalEpisodes, "回合數", KeyboardType.Number) }
        item(content = ComposableSingletonsMainActivityKt.customizationHintItem)
        // For free users the subscribe button sits above the premium fields; those fields stay
        // visible and editable.
        if (!isPremium.value) {
            item {
                Button(
                    onClick = { navController.navigate("paywall") },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsMainActivityKt.subscribeToCustomizeButtonContent,
                )
            }
        }
        item { LabeledField(genre, "故事類型") }
        item { LabeledField(setting, "世界觀 / 場景") }
        item { LabeledField(opening, "開場白首段 (Kickoff Prompt)") }
        item { LabeledField(initialStatus, "初始狀態 / 特殊物品 / 技能") }
        item {
            Button(
                onClick = {
                    if (StoryEnergyManager.consumeIfNeeded(context, isPremium.value)) {
                        scope.launch {
                            // The remembered State objects are passed whole, so the values are
                            // read inside the coroutine when the session is built.
                            createCustomStorySession(
                                mode, navController, title, isPremium, genre, protagonist, partner,
                                setting, opening, initialStatus, totalEpisodes, pairing,
                            )
                        }
                    } else {
                        refuseForEnergy(context, navController)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMainActivityKt.startStoryButtonContent,
            )
        }
    }
}
