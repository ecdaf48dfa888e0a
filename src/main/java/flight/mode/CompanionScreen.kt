/*
 * Builds the companion screen and the dialog that turns a chosen story template into a new chat
 * session. rememberTemplateLists loads the user's own and the public templates once into
 * TemplateLists state. Template rows put a tapped template into pendingTemplate, and an effect
 * converts it into a PendingStorySetup and clears it. StorySetupDialog lets the user edit that
 * setup, spends story energy for non-premium users, creates the session and navigates to its chat.
 * LabeledField is the single-line input the dialog uses.
 */
package flight.mode

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import flight.mode.services.AIMode
import flight.mode.services.BillingManager
import flight.mode.services.CustomStoryPlan
import flight.mode.services.DestinationPackManager
import flight.mode.services.LanguageManager
import flight.mode.services.LocalConversationStore
import flight.mode.services.MarketplaceCatalog
import flight.mode.services.SharedStoryTemplate
import flight.mode.services.StoryEnergyManager
import kotlinx.coroutines.launch

/** Templates as the companion and story picker show them: the user's, then the public ones. */
internal class TemplateLists(val email: String?) {
    /**
     * Starts true, so the first composition shows the loading item instead of the empty-daily
     * notice.
     */
    val loading = mutableStateOf(true)
    val publicTemplates = mutableStateOf<List<SharedStoryTemplate>>(emptyList())
    val myTemplates = mutableStateOf<List<SharedStoryTemplate>>(emptyList())

    /** Public templates the service drops daily, not written by users. */
    val daily get() = publicTemplates.value.filter { !it.isUserCreated }

    /** Public templates users wrote and shared. */
    val community get() = publicTemplates.value.filter { it.isUserCreated }
}

@Composable
internal fun rememberTemplateLists(): TemplateLists {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The email is read once, so the lists stay bound to whoever was signed in when the screen
    // opened; it is null when none is saved.
    val lists = remember {
        TemplateLists(context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE).getString("user_email", null))
    }
    // Keyed on Unit, templates load once per entry into the composition. The states are passed in
    // directly so refresh can write into them.
    LaunchedEffect(Unit) { refresh(scope, lists.email, lists.loading, lists.publicTemplates, lists.myTemplates) }
    return lists
}

@Composable
fun CompanionScreen(navController: NavController) {
    val templates = rememberTemplateLists()
    val downloadedPacks = DestinationPackManager.downloadedPacks.collectAsState()
    val pendingTemplate = remember { mutableStateOf<SharedStoryTemplate?>(null) }
    val pendingSetup = remember { mutableStateOf<PendingStorySetup?>(null) }
    // Rows only set pendingTemplate. This effect builds a setup from it with "companion" and then
    // clears it, so tapping the same template again changes the key once more. The rerun with null
    // does nothing.
    LaunchedEffect(pendingTemplate.value) {
        pendingTemplate.value?.let { pendingSetup.value = pendingFromTemplate(it, "companion") }
        pendingTemplate.value = null
    }
    val modes = AIMode.companionModes
    val airports = MarketplaceCatalog.popularResourceAirports
    SubScreen(navController, LanguageManager.t("AI 飛行伴侶")) {
        item(content = ComposableSingletonsMainActivityKt.chatModeHintItem)
        // Each row object is built from the whole list and reads its own entry by index.
        items(modes.size) { AIModeItem(modes, navController)(this, it) }
        item(content = ComposableSingletonsMainActivityKt.dividerItem)
        item(content = ComposableSingletonsMainActivityKt.downloadedGuidesHintItem)
        items(airports.size) { CompanionGuideItem(airports, navController, downloadedPacks)(this, it) }
        item {
            Button(onClick = { navController.navigate("strategy") }, content = ComposableSingletonsMainActivityKt.goToPreloadButtonContent)
        }
        // The user's section, title included, is left out entirely when they have no templates.
        if (templates.myTemplates.value.isNotEmpty()) {
            item(content = ComposableSingletonsMainActivityKt.myScriptsTitleItem)
            val mine = templates.myTemplates.value
            items(mine.size) { CompanionScriptItem(mine, pendingTemplate)(this, it) }
        }
        item(content = ComposableSingletonsMainActivityKt.dailyScriptsTitleItem)
        val daily = templates.daily
        // While loading, only the loading item shows. The empty notice appears only after loading
        // finds no daily templates.
        if (templates.loading.value) item(content = ComposableSingletonsMainActivityKt.loadingItem)
        else if (daily.isEmpty()) item(content = ComposableSingletonsMainActivityKt.noDailyScriptsItem)
        items(daily.size) { CompanionDailyScriptItem(daily, pendingTemplate)(this, it) }
        item(content = ComposableSingletonsMainActivityKt.communityScriptsTitleItem)
        item(content = ComposableSingletonsMainActivityKt.communityScriptsFreeHintItem)
        val community = templates.community
        items(community.size) { CompanionCommunityScriptItem(community, pendingTemplate)(this, it) }
    }
    // The dialog returns at once when nothing is pending, so it is always composed but usually
    // draws nothing.
    StorySetupDialog(pendingSetup, navController, BillingManager.backendPremium.collectAsState())
}

/**
 * Lets the user adjust a pending story before it starts. Starting spends story energy for free
 * users, then opens the new session's chat, popping back to the setup's popTo.
 */
@Composable
fun StorySetupDialog(pending: MutableState<PendingStorySetup?>, navController: NavController, isPremium: State<Boolean>) {
    // Fields are remembered with setup as the key, so a new pending setup resets every field to
    // its values.
    val setup = pending.value ?: return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val title = remember(setup) { mutableStateOf(setup.title) }
    val protagonist = remember(setup) { mutableStateOf(setup.protagonist) }
    val rounds = remember(setup) { mutableStateOf(setup.rounds.toString()) }
    val partner = remember(setup) { mutableStateOf(setup.partner) }
    val setting = remember(setup) { mutableStateOf(setup.setting) }
    AlertDialog(
        onDismissRequest = { pending.value = null },
        title = ComposableSingletonsMainActivityKt.storySettingsTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(LanguageManager.t("開始前可調整故事名稱、主角名字與回合數。"), color = AppColors.TextSecondary)
                LabeledField(title, "故事名稱")
                LabeledField(protagonist, "主角姓名")
                LabeledField(rounds, "回合數", KeyboardType.Number)
                // Only premium users see the partner and setting fields; for others the setup's
                // own values go into the plan unchanged.
                if (isPremium.value) {
                    LabeledField(partner, "對象 / 伙伴姓名")
                    LabeledField(setting, "世界觀 / 場景")
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (!StoryEnergyManager.consumeIfNeeded(context, isPremium.value)) {
                        // Energy is checked before anything is created. On refusal the setup is
                        // dropped and refuseForEnergy handles what follows.
                        pending.value = null
                        refuseForEnergy(context, navController)
                        return@TextButton
                    }
                    scope.launch {
                        // Rounds are clamped to 4–80 and non-numeric text falls back to
                        // setup.rounds. Example: "100" becomes 80, "2" becomes 4, and "abc" uses
                        // setup.rounds.
                        val plan = CustomStoryPlan(
                            title = title.value,
                            genre = setup.genre,
                            protagonistName = protagonist.value,
                            partnerName = partner.value,
                            setting = setting.value,
                            opening = setup.kickoff,
                            initialStatus = setup.initialStatus,
                            totalEpisodes = rounds.value.toIntOrNull()?.coerceIn(4, 80) ?: setup.rounds,
                            pairing = setup.pairing,
                        )
                        val session = LocalConversationStore.createSession(setup.mode, spicyTalePairing = setup.pairing, customPlan = plan)
                        pending.value = null
                        // popUpTo is not inclusive, so the setup's popTo screen stays under the
                        // new chat and Back returns to it.
                        navController.navigate("chat/${session.id}") { popUpTo(setup.popTo) }
                    }
                },
                content = ComposableSingletonsMainActivityKt.startButtonContent,
            )
        },
        dismissButton = { TextButton(onClick = { pending.value = null }, content = ComposableSingletonsMainActivityKt.cancelButtonContent) },
    )
}

/** A one-line text field labelled with a translated key. */
@Composable
internal fun LabeledField(state: MutableState<String>, labelKey: String, keyboardType: KeyboardType = KeyboardType.Text, enabled: Boolean = true) {
    // labelKey goes through LanguageManager.t, so callers pass the untranslated key. singleLine
    // keeps Enter from adding line breaks.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(LanguageManager.t(labelKey)) },
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}
