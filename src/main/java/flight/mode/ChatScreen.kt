/*
 * Runs one interactive story chat: it loads a saved session and its messages, streams model
 * replies onto the screen and persists every turn. send() appends the user's message and launches
 * generate(). generate() prepares the on-device engine, collects the reply stream into streaming,
 * then stores the reply and applies any status block or ending marker in it. The launched effect
 * loads the session and produces the opening turn, and it runs again when attempt is bumped after
 * ModelDownloadDialog finds a model. statusFrom parses HP and money from replies, and the bubbles
 * show model text with option markup cleaned out.
 */
package flight.mode

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import flight.mode.services.AIMode
import flight.mode.services.CharacterStatus
import flight.mode.services.ChatMessage
import flight.mode.services.ChatRole
import flight.mode.services.DestinationPackManager
import flight.mode.services.DownloadProgress
import flight.mode.services.InteractiveStoryPrompts
import flight.mode.services.LanguageManager
import flight.mode.services.LiteRTEngineManager
import flight.mode.services.LocalConversationStore
import flight.mode.services.ModelDownloadService
import flight.mode.services.StoryOptionParser
import flight.mode.services.StorySession
import kotlinx.coroutines.launch

@Composable
fun ChatScreen(navController: NavController, sessionId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val session = remember { mutableStateOf<StorySession?>(null) }
    val messages = remember { mutableStateListOf<ChatMessage>() }
    val input = remember { mutableStateOf("") }
    // Text of the reply being streamed; null while no reply is under way.
    val streaming = remember { mutableStateOf<String?>(null) }
    // loadingModel and a non-null streaming both make send() ignore input, so only one turn runs
    // at a time.
    val loadingModel = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // needsModel shows ModelDownloadDialog. attempt is a key of the load effect, so incrementing
    // it reruns loading and the opening-turn logic.
    val needsModel = remember { mutableStateOf(false) }
    val attempt = remember { mutableIntStateOf(0) }
    val packs by DestinationPackManager.downloadedPacks.collectAsState()
    // Code of the destination pack chosen in the bar. Null means the base model with no pack
    // context.
    val selectedPack = remember { mutableStateOf<String?>(null) }
    // Read once while this screen stays composed, so a changed temperature preference applies only
    // after the screen is rebuilt.
    val temperature = remember {
        context.getSharedPreferences("flightmode_prefs", Context.MODE_PRIVATE).getFloat(TEMPERATURE_KEY, DEFAULT_TEMPERATURE).toDouble()
    }

    // A downloaded destination model wins over the base model; null when neither is on disk.
    fun modelPath(): String? {
        val code = selectedPack.value
        if (code != null && ModelDownloadService.hasDownloadedModel(context, code)) {
            return ModelDownloadService.getLocalModelPath(context, code)
        }
        // takeIf returns the base path only when hasBaseModel confirms it; otherwise null leads
        // generate() to raise the download dialog.
        return ModelDownloadService.getBaseModelPath(context).takeIf { ModelDownloadService.hasBaseModel(context) }
    }

    // One turn: prepare the engine, stream the reply, store it and apply its status and ending.
    suspend fun generate(userPrompt: String, history: List<ChatMessage>): Boolean {
        // Returns true only when an assistant message was stored, so callers can tell whether the
        // turn succeeded.
        val current = session.value ?: return false
        val mode = AIMode.fromRawValue(current.mode)
        // With no model on disk, this raises the download dialog and stops before the engine is
        // touched.
        val path = modelPath() ?: run { needsModel.value = true; return false }
        failed.value = false
        loadingModel.value = true
        // loadingModel is true only while prepare suspends, which is what shows the model-loading
        // item.
        val ready = LiteRTEngineManager.prepare(path, context.cacheDir.absolutePath, temperature)
        loadingModel.value = false
        if (!ready) {
            failed.value = true
            return false
        }
        // Pack context is passed only in TRAVEL mode. A selected code that is no longer a key of
        // packs yields null.
        val pack = if (mode == AIMode.TRAVEL) selectedPack.value?.let { packs[it] } else null
        val systemPrompt = InteractiveStoryPrompts.systemPrompt(current, mode, pack)
        val prompt = InteractiveStoryPrompts.promptForTurn(systemPrompt, history, userPrompt, mode)
        // Starting at an empty string rather than null shows the typing item until the first chunk
        // arrives. Each chunk is then appended, so the streaming bubble grows in place.
        streaming.value = ""
        LiteRTEngineManager.generateResponse(prompt).collect { streaming.value += it }
        val reply = streaming.value.orEmpty()
        // Clearing to null before the checks lets send() accept input again, even when the reply
        // then counts as failed.
        streaming.value = null
        // The engine manager reports its errors as text that starts with "Error".
        if (reply.isBlank() || reply.startsWith("Error")) {
            failed.value = true
            return false
        }
        val message = ChatMessage(localConversationId = current.id, role = ChatRole.ASSISTANT, content = reply)
        LocalConversationStore.append(message)
        messages += message
        // A status block replaces the session's status both in memory and in the store. A reply
        // without one leaves the status unchanged.
        statusFrom(reply, current)?.let {
            current.characterStatus = it
            LocalConversationStore.updateCharacterStatus(it, current.id)
        }
        // The end marker only flags the story as completed in the store; input is not blocked
        // here.
        if (reply.contains("[The End]")) LocalConversationStore.markStoryCompleted(true, current.id)
        return true
    }

    fun send(text: String) {
        // Ignored when no session is loaded, when the text is blank, or while a turn is streaming
        // or the model is loading.
        val current = session.value ?: return
        if (text.isBlank() || streaming.value != null || loadingModel.value) return
        // History is copied before the new message is added, so the prompt receives earlier turns
        // plus the new text once, not twice.
        val history = messages.toList()
        val message = ChatMessage(localConversationId = current.id, role = ChatRole.USER, content = text.trim())
        input.value = ""
        messages += message
        // The store append and the model turn run in order inside one coroutine, while the list
        // already shows the message.
        scope.launch {
            LocalConversationStore.append(message)
            generate(message.content, history)
        }
    }

    // Reruns on a new sessionId or a bumped attempt. An already loaded session is reused. A
    // session missing from the store ends the effect, leaving the screen empty.
    LaunchedEffect(sessionId, attempt.intValue) {
        val current = session.value ?: LocalConversationStore.session(sessionId) ?: return@LaunchedEffect
        session.value = current
        // Messages are loaded only while the list is empty, so a retry does not duplicate them.
        if (messages.isEmpty()) messages.addAll(LocalConversationStore.loadMessages(sessionId))
        // The opening turn is generated once, on the first open of a new session.
        if (current.openingGenerated != true && messages.isEmpty()) {
            // The session's own storyKickoff wins; otherwise the default kickoff for its mode is
            // used.
            val kickoff = current.storyKickoff ?: InteractiveStoryPrompts.sessionKickoff(AIMode.fromRawValue(current.mode))
            // The opening is marked only on success, so a failed attempt or a missing model leaves
            // it to be tried on the next run.
            if (generate(kickoff, emptyList())) {
                LocalConversationStore.markOpeningGenerated(current.id)
                current.openingGenerated = true
            }
        }
    }

    // Choices come only from the last message, and only when it is the assistant's and nothing is
    // streaming. Example: right after the user taps an option the last message is theirs, so the
    // buttons disappear until the reply is stored.
    val options = messages.lastOrNull()?.takeIf { it.role == ChatRole.ASSISTANT && streaming.value == null }
        ?.let { StoryOptionParser.parse(it.content) }.orEmpty()
    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsMainActivityKt.backIcon)
                    Text(
                        session.value?.let { LanguageManager.localizedSessionTitle(it.title) }.orEmpty(),
                        color = AppColors.TextPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The pack bar appears only for TRAVEL sessions with at least one downloaded pack.
                // Codes are sorted so the chip order stays stable as packs change.
                if (session.value?.mode == AIMode.TRAVEL.rawValue && packs.isNotEmpty()) {
                    val codes = packs.keys.sorted()
                    // Tapping the chip that is already selected clears it, returning the chat to
                    // the base model.
                    val onSelected: (String) -> Unit = { selectedPack.value = if (selectedPack.value == it) null else it }
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(
                            codes.size,
                            key = TravelPackBarKeyAt({ it }, codes),
                            contentType = TravelPackBarContentTypeAt(TravelPackBarNullContentType, codes),
                        ) { TravelPackBarItemContent(codes, selectedPack.value.orEmpty(), onSelected)(this, it) }
                    }
                }
            }
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    placeholder = ComposableSingletonsMainActivityKt.messagePlaceholder,
                    modifier = Modifier.weight(1f).testTag("message"),
                )
                // send() clears the field only when it accepts the text, so a rejected send keeps
                // what was typed.
                IconButton(onClick = { send(input.value) }, content = ComposableSingletonsMainActivityKt.sendIcon)
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(messages.size) { index -> MessageBubble(messages[index]) }
            // Streaming text is cleaned the same way as stored replies, so option markup never
            // shows while it streams.
            streaming.value?.let { text ->
                if (text.isEmpty()) item(content = ComposableSingletonsMainActivityKt.typingItem)
                else item { Bubble(StoryOptionParser.cleanVisibleText(text), fromUser = false) }
            }
            if (loadingModel.value) item(content = ComposableSingletonsMainActivityKt.modelLoadingItem)
            // failed stays set until the next generate() starts, so the notice remains under a
            // failed turn.
            if (failed.value) item { Text(LanguageManager.t("（未能產生回覆，請再試一次。）"), color = AppColors.ErrorRed) }
            items(options) { option ->
                OutlinedButton(onClick = { send(option) }, modifier = Modifier.fillMaxWidth()) { Text(option, color = AppColors.AccentTint) }
            }
        }
    }
    if (needsModel.value) {
        // On close the effect is rerun only if a model is now on disk. Choosing later with nothing
        // downloaded just hides the dialog.
        ModelDownloadDialog(onDone = {
            needsModel.value = false
            if (modelPath() != null) attempt.intValue++
        })
    }
}

@Composable
private fun MessageBubble(message: ChatMessage) {
    // User text is shown as typed; model text goes through cleanVisibleText.
    if (message.role == ChatRole.USER) Bubble(message.content, fromUser = true)
    else Bubble(StoryOptionParser.cleanVisibleText(message.content), fromUser = false)
}

@Composable
private fun Bubble(text: String, fromUser: Boolean) {
    // User bubbles sit at the end on the accent colour, and model bubbles sit at the start on the
    // surface colour.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (fromUser) Alignment.CenterEnd else Alignment.CenterStart) {
        Text(
            text,
            color = AppColors.TextPrimary,
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (fromUser) AppColors.PrimaryAccent else AppColors.SurfaceDark)
                .padding(12.dp),
        )
    }
}

/**
 * Reads HP and money from a reply's <status_update> block; null when the reply has none.
 */
internal fun statusFrom(reply: String, session: StorySession): CharacterStatus? {
    // The closing tag is optional because the group may also stop at the end of the reply, so a
    // block cut off at the end is still read. Lazy matching takes the first block only. Example:
    // "<status_update>HP: 80 Money: -5</status_update>" yields the block " HP: 80 Money: -5 ".
    val block = Regex("""<status_update>([\s\S]*?)(</status_update>|$)""", RegexOption.IGNORE_CASE)
        .find(reply)?.groupValues?.get(1) ?: return null
    // Labels are tried in order and the first one that parses wins. The colon, ASCII or
    // full-width, is optional and the number may be negative. Example: "金錢：120" gives 120 for the
    // money labels.
    fun number(vararg labels: String): Int? = labels.firstNotNullOfOrNull { label ->
        Regex("""$label\s*[:：]?\s*(-?\d+)""", RegexOption.IGNORE_CASE).find(block)?.groupValues?.get(1)?.toIntOrNull()
    }
    // Without a previous status, a fresh one is named after the protagonist, or an empty name,
    // with its other fields at their defaults.
    val base = session.characterStatus ?: CharacterStatus(name = session.storyProtagonistName.orEmpty())
    // A missing or unparsable number keeps the previous value. Example: block "HP 50" on a status
    // with money 30 gives hp 50 and money 30. A block with no numbers still returns a copy, not
    // null.
    return base.copy(hp = number("HP") ?: base.hp, money = number("Money", "金錢", "所持金") ?: base.money)
}

/** Downloads the base model, showing each step; closes only by the user's choice. */
@Composable
fun ModelDownloadDialog(onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val progress = remember { mutableStateOf<DownloadProgress?>(null) }
    // busy disables the download button while connecting or downloading, so repeated taps cannot
    // start a second download.
    val busy = progress.value is DownloadProgress.Connecting || progress.value is DownloadProgress.Downloading
    // onDismissRequest does nothing, so only the two buttons close the dialog.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(LanguageManager.t("準備離線 AI 模型"), color = AppColors.TextPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    LanguageManager.t("首次使用需下載離線 AI 模型（Gemma 4），下載後即可在飛行模式下完全離線傾計與開故事。"),
                    color = AppColors.TextSecondary,
                )
                when (val step = progress.value) {
                    null -> Unit
                    DownloadProgress.Connecting -> Text(LanguageManager.t("正在連接服務器..."), color = AppColors.TextSecondary)
                    is DownloadProgress.Downloading -> {
                        LinearProgressIndicator(progress = { step.progress }, modifier = Modifier.fillMaxWidth())
                        // 1_048_576 bytes is one MiB, and integer division rounds down; for
                        // example 1,572,864 bytes shows as "1 MB".
                        Text("${step.bytes / 1_048_576} MB", color = AppColors.TextSecondary, fontSize = 12.sp)
                    }
                    is DownloadProgress.Success -> Text(LanguageManager.t("模型下載成功！"), color = AppColors.SuccessGreen)
                    is DownloadProgress.Error -> Text(LanguageManager.t("下載錯誤") + ": " + step.message, color = AppColors.ErrorRed)
                }
            }
        },
        confirmButton = {
            if (progress.value is DownloadProgress.Success) {
                // After success, the confirm button only calls onDone, and the caller decides what
                // to retry.
                TextButton(onClick = onDone) { Text(LanguageManager.t("開始對話")) }
            } else {
                TextButton(
                    enabled = !busy,
                    onClick = { scope.launch { ModelDownloadService.downloadBaseModel(context).collect { progress.value = it } } },
                ) { Text(LanguageManager.t("下載離線 AI 模型")) }
            }
        },
        dismissButton = { TextButton(onClick = onDone, content = ComposableSingletonsMainActivityKt.downloadLaterButtonContent) },
    )
}
