/*
 * Keeps chat sessions and their messages in two JSON files under the app's files directory, with
 * in-memory lists as the working copy. Each public suspend call moves to the IO dispatcher, takes
 * one shared mutex, loads any missing cache from disk, then reads or changes the cached lists and
 * rewrites the whole affected file. Every sessions-file write also pushes a fresh, sorted list to
 * sessionsFlow for observers. initialize must run first, because every disk access checks that the
 * directory has been set.
 */
package flight.mode.services

import android.content.Context

import com.google.gson.GsonBuilder

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object LocalConversationStore {
    private const val SESSIONS_FILE_NAME = "sessions.json"
    private const val MESSAGES_FILE_NAME = "conversations.json"

    /**
     * Set once by initialize. The file helpers refuse to build paths until it is set.
     */
    private lateinit var appDirectory: File

    /**
     * Each save serialises the entire list, so file size and write cost grow with the total count
     * of sessions or messages.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Mutex is not reentrant, so the private helpers called under the lock must never lock it
     * again.
     */
    private val mutex = Mutex()

    // Snapshot of the cached sessions, newest first; republished after every save.
    private val _sessionsFlow = MutableStateFlow<List<StorySession>>(emptyList())
    val sessionsFlow: StateFlow<List<StorySession>> = _sessionsFlow.asStateFlow()

    /**
     * Null means not yet read from disk. loadCachesIfNeeded fills each list on first use, and from
     * then on all changes happen in the list and are then written out.
     */
    private var sessionsCache: MutableList<StorySession>? = null
    private var messagesCache: MutableList<ChatMessage>? = null

    /**
     * A second call returns at once, even with a different context. It runs without the mutex and
     * reads both files synchronously on the calling thread.
     */
    fun initialize(context: Context) {
        if (::appDirectory.isInitialized) {
            return
        }
        appDirectory = File(context.filesDir, "FlightModeAI").also { it.mkdirs() }
        sessionsCache = loadSessions().toMutableList()
        messagesCache = loadMessages().toMutableList()
        publishSessions()
    }

    private fun publishSessions() {
        // Maps each cached session through copy() into a new list, so the published list is a
        // different list object from the cache.
        _sessionsFlow.value = sessionsCache.orEmpty().map { it.copy() }.sortedByDescending { it.updatedAt }
    }

    /**
     * A null mode returns every session. The result is sorted newest-updated first, like
     * sessionsFlow.
     */
    suspend fun sessions(mode: AIMode? = null): List<StorySession> = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            sessionsCache.orEmpty()
                .filter { mode == null || it.mode == mode.rawValue }
                .sortedByDescending { it.updatedAt }
        }
    }

    suspend fun session(id: String): StorySession? = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            sessionsCache?.firstOrNull { it.id == id }
        }
    }

    suspend fun createSession(
        mode: AIMode,
        title: String? = null,
        spicyTalePairing: SpicyTalePairing? = null,
        customPlan: CustomStoryPlan? = null,
    ): StorySession = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            val sessions = sessionsCache ?: mutableListOf()
            // The number counts only sessions of the same mode. Two existing BOREDOM sessions give
            // count 3, and a default title ending "#3". After a deletion, a number can repeat.
            val count = sessions.count { it.mode == mode.rawValue } + 1
            // Blank strings are treated like null throughout, so an empty field in customPlan
            // falls through to the default.
            val protagonistName = customPlan?.protagonistName?.takeIf { it.isNotBlank() }
                ?: when (mode) {
                    AIMode.SPICY_TALE -> "主角"
                    else -> "冒險者"
                }

            // An explicit title wins over the plan title, which wins over the numbered default.
            // Pairing is kept only for SPICY_TALE, defaulting to STRAIGHT there, and is null for
            // every other mode.
            val session = StorySession(
                mode = mode.rawValue,
                title = title?.takeIf { it.isNotBlank() }
                    ?: customPlan?.title?.takeIf { it.isNotBlank() }
                    ?: if (mode.isTextRpg) "新連載 #$count" else "新對話 #$count",
                storyGenre = customPlan?.genre?.takeIf { it.isNotBlank() }
                    ?: if (mode == AIMode.BOREDOM) "轉生異世界" else "都市戀愛",
                storySeed = customPlan?.setting?.takeIf { it.isNotBlank() }
                    ?: defaultSeed(mode),
                storyProtagonistName = protagonistName,
                storyPartnerName = customPlan?.partnerName?.takeIf { it.isNotBlank() },
                storyNoveltyDirective = customPlan?.initialStatus?.takeIf { it.isNotBlank() },
                spicyTalePairing = (spicyTalePairing ?: customPlan?.pairing ?: SpicyTalePairing.STRAIGHT)
                    .takeIf { mode == AIMode.SPICY_TALE }
                    ?.rawValue,
                characterStatus = if (mode.isTextRpg) {
                    // Only text-RPG modes get a starting status, named after the same protagonist
                    // as the story.
                    CharacterStatus(
                        name = protagonistName,
                        attributes = when (mode) {
                            // Each attribute starts at 10. A text-RPG mode other than these two
                            // gets an empty attribute map.
                            AIMode.SPICY_TALE -> mapOf("魅力" to 10, "敏感度" to 10, "體力" to 10)
                            AIMode.BOREDOM -> mapOf("力量" to 10, "智力" to 10, "魅力" to 10)
                            else -> emptyMap()
                        },
                    )
                } else {
                    null
                },
                storyTotalEpisodes = customPlan?.totalEpisodes ?: if (mode.isTextRpg) 40 else null,
                storyKickoff = customPlan?.opening?.takeIf { it.isNotBlank() },
            )

            // The list is written to disk before the new session is returned, and the save also
            // republishes sessionsFlow.
            sessions.add(session)
            sessionsCache = sessions
            saveAllSessionsToDisk(sessions)
            session
        }
    }

    /**
     * Also drops every message whose localConversationId equals the session id. Both files are
     * rewritten even when nothing matched.
     */
    suspend fun deleteSession(id: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            sessionsCache?.removeAll { it.id == id }
            messagesCache?.removeAll { it.localConversationId == id }
            saveAllSessionsToDisk(sessionsCache.orEmpty())
            saveAllMessagesToDisk(messagesCache.orEmpty())
        }
    }

    /**
     * Sorted oldest first by createdAt, whatever order the messages were stored in.
     */
    suspend fun loadMessages(conversationId: String): List<ChatMessage> = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            messagesCache.orEmpty()
                .filter { it.localConversationId == conversationId }
                .sortedBy { it.createdAt }
        }
    }

    /**
     * One append rewrites both files, because touchSession also saves sessions. If no session has
     * the message's conversation id, the message is still stored and only the session step is
     * skipped.
     */
    suspend fun append(message: ChatMessage) = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            val messages = messagesCache ?: mutableListOf()
            messages.add(message)
            messagesCache = messages
            saveAllMessagesToDisk(messages)
            touchSession(
                id = message.localConversationId,
                preview = if (message.role == ChatRole.ASSISTANT) message.content else null,
            )
        }
    }

    /**
     * Replaces every stored message of this conversation with newMessages. Unlike append, it
     * leaves the session's updatedAt and title unchanged.
     */
    suspend fun overwriteMessages(newMessages: List<ChatMessage>, conversationId: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            val cache = messagesCache ?: mutableListOf()
            cache.removeAll { it.localConversationId == conversationId }
            cache.addAll(newMessages)
            messagesCache = cache
            saveAllMessagesToDisk(cache)
        }
    }

    suspend fun updateCharacterStatus(status: CharacterStatus, sessionId: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            // An unknown id returns without writing anything.
            val session = sessionsCache?.find { it.id == sessionId } ?: return@withLock
            session.characterStatus = status
            session.updatedAt = System.currentTimeMillis()
            saveAllSessionsToDisk(sessionsCache.orEmpty())
        }
    }

    suspend fun markOpeningGenerated(sessionId: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            val session = sessionsCache?.find { it.id == sessionId } ?: return@withLock
            session.openingGenerated = true
            session.updatedAt = System.currentTimeMillis()
            saveAllSessionsToDisk(sessionsCache.orEmpty())
        }
    }

    suspend fun markStoryCompleted(completed: Boolean, sessionId: String) = withContext(Dispatchers.IO) {
        mutex.withLock {
            loadCachesIfNeeded()
            val session = sessionsCache?.find { it.id == sessionId } ?: return@withLock
            // A false value is stored as null, so only true ever appears in the saved JSON.
            session.isStoryCompleted = completed.takeIf { it }
            session.updatedAt = System.currentTimeMillis()
            saveAllSessionsToDisk(sessionsCache.orEmpty())
        }
    }

    /**
     * Fills only a list that is still null, so a loaded list is never reread from disk, even if
     * the file changes.
     */
    private fun loadCachesIfNeeded() {
        if (sessionsCache == null) {
            sessionsCache = loadSessions().toMutableList()
        }
        if (messagesCache == null) {
            messagesCache = loadMessages().toMutableList()
        }
    }

    // Bumps the session's timestamp and replaces a placeholder title ("新…") with the reply's first line.
    private fun touchSession(id: String, preview: String?) {
        // Must be called with the mutex held. Missing caches or unknown ids end the call without a
        // save.
        val cache = sessionsCache ?: return
        val current = cache.find { it.id == id } ?: return
        current.updatedAt = System.currentTimeMillis()
        // For example, a session titled "新對話 #2" that receives a reply gets that reply's first
        // line as its title. Once renamed, it is never retitled again.
        if (!preview.isNullOrBlank() && current.title.startsWith("新")) {
            current.title = shortTitle(preview, AIMode.fromRawValue(current.mode))
        }
        saveAllSessionsToDisk(sessionsCache.orEmpty())
    }

    private fun loadSessions(): List<StorySession> {
        val file = sessionsFile()
        if (!file.exists()) return emptyList()
        // A file that fails to parse loads as empty and is kept aside, so the next save can't
        // overwrite it.
        return runCatching {
            gson.fromJson(file.readText(), Array<StorySession>::class.java).toList()
        }.onFailure { file.renameTo(File(file.path + ".corrupt")) }.getOrDefault(emptyList())
    }

    private fun loadMessages(): List<ChatMessage> {
        val file = messagesFile()
        if (!file.exists()) return emptyList()
        return runCatching {
            gson.fromJson(file.readText(), Array<ChatMessage>::class.java).toList()
        }.onFailure { file.renameTo(File(file.path + ".corrupt")) }.getOrDefault(emptyList())
    }

    private fun saveAllSessionsToDisk(sessions: List<StorySession>) {
        val file = sessionsFile()
        // An I/O exception here propagates to the caller, and publishSessions is skipped. The
        // cache keeps the change already made.
        file.writeText(gson.toJson(sessions))
        publishSessions()
    }

    private fun saveAllMessagesToDisk(messages: List<ChatMessage>) {
        val file = messagesFile()
        file.writeText(gson.toJson(messages))
    }

    private fun sessionsFile(): File {
        // require throws IllegalArgumentException when initialize has not run.
        require(::appDirectory.isInitialized) { "LocalConversationStore not initialized" }
        return File(appDirectory, SESSIONS_FILE_NAME)
    }

    private fun messagesFile(): File {
        require(::appDirectory.isInitialized) { "LocalConversationStore not initialized" }
        return File(appDirectory, MESSAGES_FILE_NAME)
    }

    private fun defaultSeed(mode: AIMode): String {
        // The when has no else branch, so a new AIMode value needs its own seed here.
        return when (mode) {
            AIMode.SPICY_TALE -> "一次航班延誤，兩位成年人被安排到同一間機場酒店房間，曖昧與秘密逐步升溫。"
            AIMode.BOREDOM -> "你在三萬呎高空醒來，登機證變成任務卷軸，目的地正在等待你的第一個選擇。"
            AIMode.TRAVEL -> "降落前目的地準備。"
            AIMode.PRODUCTIVE -> "飛行中專注工作。"
            AIMode.REFLECTION -> "飛行中自我反思。"
        }
    }

    private fun shortTitle(text: String, mode: AIMode): String {
        // Removes the progress marker, then takes the first non-empty trimmed line. If none is
        // left, it falls back to the mode's title.
        val line = text.replace("故事連載中.....", "")
            .lineSequence()
            .map { it.trim() }
            .firstOrNull { it.isNotEmpty() }
            ?: mode.title
        // A 40-character line becomes its first 28 characters plus "…", 29 in all. Lines of 28 or
        // fewer stay unchanged.
        return if (line.length <= 28) line else line.take(28) + "…"
    }
}
