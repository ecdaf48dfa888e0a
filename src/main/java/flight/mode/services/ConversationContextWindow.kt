/*
 * Estimates token costs and packs chat history into whatever remains of a 3072-token engine
 * window. historyTokenBudget subtracts both prompts, a mode-dependent output reserve and protocol
 * overhead from that window. packHistory fills the resulting budget newest-first and spends any
 * remainder on a recap of older messages. clipToTokenBudget shortens whatever would overflow, and
 * the object shares only constants.
 */
package flight.mode.services

import kotlin.math.ceil

/**
 * Token-bounded history packing.
 * Prefers the most recent messages, then a condensed recap of older ones.
 */
object ConversationContextWindow {
    /** Engine input cap; history is cut before reaching it. */
    const val ENGINE_TOKEN_LIMIT = 3072
    /**
     * Output reserve for ordinary modes; reservedOutputTokens switches to the 640 values for RPG
     * and travel.
     */
    const val RESERVED_OUTPUT_TOKENS = 480
    const val RESERVED_OUTPUT_TOKENS_RPG = 640
    const val RESERVED_OUTPUT_TOKENS_TRAVEL = 640
    const val PROTOCOL_OVERHEAD_TOKENS = 128

    /**
     * Messages older than the newest six can only appear in the recap.
     */
    const val KEEP_RECENT_MESSAGES = 6

    fun estimateTokens(text: String): Int {
        var count = 0.0
        for (ch in text) {
            count += when {
                // ASCII counts 0.3 and anything else 1.8, so "hello" gives ceil(1.5)=2, and empty
                // text still costs 1.
                ch.code < 0x80 -> 0.3
                else -> 1.8
            }
        }
        return ceil(count).toInt().coerceAtLeast(1)
    }

    fun reservedOutputTokens(mode: AIMode): Int = when {
        mode.isTextRpg || mode == AIMode.TRAVEL -> RESERVED_OUTPUT_TOKENS_RPG
        else -> RESERVED_OUTPUT_TOKENS
    }

    fun maxOutputTokens(mode: AIMode): Int = reservedOutputTokens(mode)

    fun historyTokenBudget(
        systemPrompt: String,
        pendingPrompt: String,
        mode: AIMode
    ): Int {
        val fixed = estimateTokens(systemPrompt) +
            estimateTokens(pendingPrompt) +
            reservedOutputTokens(mode) +
            PROTOCOL_OVERHEAD_TOKENS
        // For example, 100-token system and pending prompts in a plain mode give
        // 3072-(100+100+480+128)=2264; the 160 floor holds even when fixed costs exceed the
        // window.
        return (ENGINE_TOKEN_LIMIT - fixed).coerceAtLeast(160)
    }

    fun clipToTokenBudget(text: String, maxTokens: Int): String {
        val clean = text.trim()
        if (estimateTokens(clean) <= maxTokens) return clean
        // Coarse shrink of the character budget, then fine-grained trimming from the end.
        var charBudget = (maxTokens * 2.4).toInt().coerceAtLeast(48)
        while (charBudget > 48 && clean.length > charBudget && estimateTokens(clean.take(charBudget)) > maxTokens) {
            charBudget = (charBudget * 0.85).toInt().coerceAtLeast(48)
        }
        var candidate = clean.take(charBudget)
        // The ellipsis counts toward the budget, and each pass drops about 5% of the text, at
        // least one char, possibly down to a lone ellipsis.
        while (candidate.isNotEmpty() && estimateTokens(candidate + "…") > maxTokens) {
            candidate = candidate.dropLast((candidate.length / 20).coerceAtLeast(1))
        }
        return candidate + "…"
    }

    /**
     * @param history messages of the conversation; sorted by creation time before packing
     */
    fun packHistory(
        history: List<ChatMessage>,
        mode: AIMode,
        budget: Int
    ): String {
        if (history.isEmpty()) return ""
        val ordered = history.sortedBy { it.createdAt }
        val recent = ordered.takeLast(KEEP_RECENT_MESSAGES)
        // With ten messages, the last six are recent and the first four are older.
        val older = ordered.dropLast(recent.size)
        val lines = ArrayDeque<String>()
        var used = 0

        // Walking newest-first means a tight budget drops the oldest recent messages, and addFirst
        // restores chronological order.
        for (msg in recent.reversed()) {
            var line = lineFor(msg)
            var cost = estimateTokens(line)
            if (used + cost > budget) {
                val remain = budget - used
                // With fewer than 24 tokens left, stop rather than clip, which also skips every
                // earlier recent message.
                if (remain < 24) break
                line = clipToTokenBudget(line, remain)
                cost = estimateTokens(line)
                if (used + cost > budget) break
            }
            lines.addFirst(line)
            used += cost
        }

        if (older.isNotEmpty()) {
            val recap = buildRecap(older, mode)
            // The recap is added only if at least 32 tokens remain, and it goes above the recent
            // lines.
            if (recap.isNotBlank() && budget - used >= 32) {
                val recapBudget = budget - used
                lines.addFirst(clipToTokenBudget(recap, recapBudget))
            }
        }
        return lines.joinToString("\n")
    }

    private fun lineFor(msg: ChatMessage): String {
        val role = when (msg.role) {
            ChatRole.USER -> "User"
            ChatRole.ASSISTANT -> "Assistant"
            ChatRole.SYSTEM -> "System"
        }
        return "$role: ${msg.content.trim()}"
    }

    private fun buildRecap(dropped: List<ChatMessage>, mode: AIMode): String {
        // Travel mode gets the generic prefix, because only isTextRpg switches it.
        val prefix = if (mode.isTextRpg) "[Story recap so far] " else "[Earlier conversation recap] "
        val brief = dropped
            .takeLast(8)
            .joinToString(" ") { msg ->
                val who = if (msg.role == ChatRole.USER) "玩家" else "AI"
                val snippet = msg.content.replace("\n", " ").trim().take(80)
                "$who:$snippet"
            }
        return prefix + brief
    }
}
