/*
 * STAND-IN for LiteRT-LM (com.google.ai.edge.litertlm), used only on the test class path.
 * The served litertlm-android 0.19.0 compiles the app, but its classes are Java 21 bytecode and its
 * native engine is an Android build, so neither loads here. This file keeps just the members
 * LiteRTEngineManager calls, with the same JVM signatures: the engine checks that the model file is
 * there, and a conversation streams a reply computed from the prompt's last user turn, ending with
 * options A-C and a <status_update> block.
 */
package com.google.ai.edge.litertlm

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Types that only appear in the called signatures.
class Backend
class ActivationDataType
class SpeculativeDecodingConfig
class LoraConfig
class ThinkingConfig
class RepetitionPenaltyConfig
class NoRepeatNgramConfig
class SuppressTokensConfig
class ResponseFormat
class ToolProvider
class Channel

class EngineConfig(
    val modelPath: String,
    val backend: Backend? = null,
    val visionBackend: Backend? = null,
    val audioBackend: Backend? = null,
    val maxNumTokens: Int? = null,
    val maxNumImages: Int? = null,
    val cacheDir: String? = null,
    val activationDataType: ActivationDataType? = null,
    val speculativeDecodingConfig: SpeculativeDecodingConfig? = null,
)

class SamplerConfig(val topK: Int, val topP: Double, val temperature: Double, val seed: Int = 0)

class ConversationConfig(
    val systemInstruction: Contents? = null,
    val initialMessages: List<Message> = emptyList(),
    val tools: List<ToolProvider> = emptyList(),
    val samplerConfig: SamplerConfig? = null,
    val automaticToolCalling: Boolean = true,
    val channels: List<Channel> = emptyList(),
    val extraContext: Map<String, Any> = emptyMap(),
    val loraConfig: LoraConfig? = null,
    val prefillPrefaceOnInit: Boolean = false,
    val maxOutputToken: Int? = null,
    val thinkingConfig: ThinkingConfig? = null,
    val enableResponseFormat: Boolean = false,
    val enableSpeculativeDecoding: Boolean? = null,
    val chatTemplate: String? = null,
    val speculativeDecodingConfig: SpeculativeDecodingConfig? = null,
)

abstract class Content {
    class Text(val text: String) : Content()
}

class Contents(val contents: List<Content>)

class Message(val contents: Contents)

class Engine(private val engineConfig: EngineConfig) {
    private var initialized = false

    /** Fails like the real engine when the model file is missing or empty. */
    fun initialize() {
        val model = File(engineConfig.modelPath)
        require(model.isFile && model.length() > 0) { "Cannot open model file ${engineConfig.modelPath}" }
        initialized = true
    }

    fun createConversation(conversationConfig: ConversationConfig): Conversation {
        check(initialized) { "Engine is not initialized" }
        // Only the sampler temperature is kept, and it falls back to 0.7. The real library sets up
        // the conversation from the whole ConversationConfig, including its system instruction and
        // initial messages, which this stub ignores.
        return Conversation(conversationConfig.samplerConfig?.temperature ?: 0.7)
    }

    /** Releases the engine: a closed engine makes no more conversations. */
    fun close() {
        initialized = false
    }
}

class Conversation(private val temperature: Double) {
    private var tokenCount = 0

    /**
     * This count is an estimate of a quarter of the characters in each prompt and reply, not the
     * model's real token count.
     */
    fun getTokenCount(): Int = tokenCount

    /** Holds no native memory here, so closing releases nothing. */
    fun close() {}

    /** Streams the reply in small chunks, each a Message with one text content. */
    fun sendMessageAsync(
        message: String,
        extraContext: Map<String, Any>? = null,
        repetitionPenaltyConfig: RepetitionPenaltyConfig? = null,
        noRepeatNgramConfig: NoRepeatNgramConfig? = null,
        suppressTokensConfig: SuppressTokensConfig? = null,
        maxOutputTokens: Int? = null,
        thinkingConfig: ThinkingConfig? = null,
        responseFormat: ResponseFormat? = null,
    ): Flow<Message> = flow {
        // The reply is built from the prompt text by a fixed template instead of being generated
        // by a model. The remaining arguments, such as maxOutputTokens, are ignored.
        val reply = replyTo(message)
        tokenCount += (message.length + reply.length) / 4
        reply.chunked(12).forEach { emit(Message(Contents(listOf(Content.Text(it))))) }
    }

    private fun replyTo(prompt: String): String {
        val turn = prompt.substringAfterLast("User: ").substringBefore("\nAssistant:").trim()
        val turns = Regex("""(?m)^\s*User: """).findAll(prompt).count()
        val topic = turn.lineSequence().firstOrNull().orEmpty().take(40)
        return buildString {
            appendLine("HP ${100 - 5 * (turns - 1)} · Money ${100 + 10 * (turns - 1)} · Story Beat: ${turns}")
            appendLine("You act on \"$topic\" (temperature ${"%.1f".format(temperature)}). The cabin lights flicker and the story moves on.")
            appendLine()
            appendLine("Interaction Time")
            appendLine("A. Follow \"${topic.take(16)}\" further")
            appendLine("B. Ask the crew for help")
            appendLine("C. Wait and watch")
            append("<status_update>HP: ${100 - 5 * turns} Money: ${100 + 10 * turns}</status_update>")
        }
    }
}
