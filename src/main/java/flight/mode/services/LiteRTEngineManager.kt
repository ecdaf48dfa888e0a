/*
 * Keeps one LiteRT-LM engine and one conversation for the whole process, with a single mutex
 * guarding both and their recorded model path and temperature. Callers prepare a model path and
 * temperature first. If both match what is already loaded, the existing engine is reused;
 * otherwise the old pair is closed and a new one is built. generateResponse streams reply text
 * from the conversation held when it starts, currentTokenCount reads that conversation's size, and
 * reset closes everything.
 */
package flight.mode.services

import android.util.Log
import com.google.ai.edge.litertlm.Content
import com.google.ai.edge.litertlm.Conversation
import com.google.ai.edge.litertlm.ConversationConfig
import com.google.ai.edge.litertlm.Engine
import com.google.ai.edge.litertlm.EngineConfig
import com.google.ai.edge.litertlm.Message
import com.google.ai.edge.litertlm.SamplerConfig
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object LiteRTEngineManager {
    private const val TAG = "LiteRTEngineManager"
    const val MAX_TOKENS = 3072
    private const val TOP_K = 40
    private const val TOP_P = 0.95
    private const val DEFAULT_TEMPERATURE = 0.7

    /**
     * Every read or swap of engine, conversation and the prepared values goes through this lock,
     * so no caller sees a half-replaced pair.
     */
    private val mutex = Mutex()
    private var engine: Engine? = null
    private var preparedModelPath: String? = null
    /**
     * Matched with a tolerance of 1e-3, so 0.7 and 0.7004 count as the same setting but 0.7 and
     * 0.702 do not.
     */
    private var preparedTemperature: Double = DEFAULT_TEMPERATURE

    private var conversation: Conversation? = null

    suspend fun isPrepared(modelPath: String?, temperature: Double = DEFAULT_TEMPERATURE): Boolean {
        // A null path returns false without taking the lock.
        if (modelPath == null) return false
        return mutex.withLock {
            engine != null &&
                modelPath == preparedModelPath &&
                abs(preparedTemperature - temperature) < 1e-3
        }
    }

    suspend fun prepare(
        modelPath: String,
        cacheDir: String? = null,
        temperature: Double = DEFAULT_TEMPERATURE
    ): Boolean = mutex.withLock {
        // This repeats the isPrepared test inside the lock, so two concurrent calls with the same
        // arguments rebuild at most once.
        if (engine != null &&
            modelPath == preparedModelPath &&
            abs(preparedTemperature - temperature) < 1e-3
        ) {
            return@withLock true
        }

        try {
            Log.d(TAG, "Initializing LiteRT-LM engine (maxNumTokens=$MAX_TOKENS) with model: $modelPath")

            val modelFile = File(modelPath)
            // A missing file returns false before anything is closed, so the previously prepared
            // model stays usable.
            if (!modelFile.exists()) {
                Log.e(TAG, "Model file does not exist at $modelPath")
                return@withLock false
            }

            // Close any previous conversation and engine before allocating a new one.
            conversation?.close()
            engine?.close()
            engine = null
            conversation = null

            val config = EngineConfig(
                modelPath = modelPath,
                maxNumTokens = MAX_TOKENS,
                cacheDir = cacheDir
            )
            // If construction or initialize throws, the catch returns false with engine and
            // conversation already null, so isPrepared reports false.
            val newEngine = Engine(config)
            newEngine.initialize()

            // If SamplerConfig rejects these values, the conversation uses a default
            // ConversationConfig, yet the requested temperature is still recorded below.
            val sampler = runCatching {
                SamplerConfig(TOP_K, TOP_P, temperature)
            }.getOrNull()

            val conversationConfig = if (sampler != null) {
                ConversationConfig(samplerConfig = sampler)
            } else {
                ConversationConfig()
            }

            engine = newEngine
            conversation = newEngine.createConversation(conversationConfig)
            preparedModelPath = modelPath
            preparedTemperature = temperature

            Log.d(TAG, "LiteRT-LM engine successfully initialized")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize LiteRT-LM engine", e)
            false
        }
    }

    suspend fun currentTokenCount(): Int {
        // The lock covers only reading the reference, and the token count is read outside it.
        val conv = mutex.withLock { conversation } ?: return 0
        // Any failure while reading the token count is treated as 0.
        return runCatching { conv.getTokenCount() }.getOrDefault(0)
    }

    /**
     * Streams the model's reply to [prompt] on the current [Conversation],
     * emitting the text of each chunk as it arrives.
     */
    suspend fun generateResponse(prompt: String): Flow<String> = flow {
        // Streaming uses this snapshot; a later prepare or reset closes it, which ends a reply
        // already in progress.
        val conv = mutex.withLock { conversation }
        if (conv == null) {
            emit("Error: Engine not prepared.")
            return@flow
        }
        try {
            // Each streamed message may carry several contents, and only the Content.Text parts
            // are joined. A chunk with no text emits an empty string.
            conv.sendMessageAsync(prompt).collect { message: Message ->
                val chunkText = message.contents.contents
                    .filterIsInstance<Content.Text>()
                    .joinToString("") { it.text }
                emit(chunkText)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error generating response", e)
            // Failures reach the collector as ordinary text chunks rather than as an exception.
            emit("Error generating response: ${e.localizedMessage}")
        }
    }.flowOn(Dispatchers.Default)

    /**
     * Closes and drops the [Engine] and [Conversation] and clears the prepared model
     * path and temperature.
     */
    suspend fun reset() = mutex.withLock {
        // The conversation is closed before the engine, in the same order prepare uses.
        conversation?.close()
        engine?.close()
        engine = null
        conversation = null
        preparedModelPath = null
        preparedTemperature = DEFAULT_TEMPERATURE
    }
}
