/*
 * Builds the localized prompt text for a chat model, choosing the wording from
 * LanguageManager.currentLanguage and the AIMode. Text RPG modes get a story arc, RPG rules and
 * optional per-session story details, while the other modes get a short persona line. systemPrompt
 * joins these pieces with an optional destination pack and pending user turn, then clips the
 * result to a token budget. promptForTurn then wraps that system prompt with recent history,
 * packed into the tokens ConversationContextWindow allows, and the new user message.
 */
package flight.mode.services

import kotlin.ranges.coerceAtLeast

object InteractiveStoryPrompts {

    /**
     * Taken out of the system prompt budget so that at least this many tokens are left for history
     * when promptForTurn packs it.
     */
    private const val HISTORY_RESERVE_TOKENS = 768

    /**
     * These getters re-read the current language on every access, so a language switch shows up on
     * the next call; each when has no else branch, so every AppLanguage case must be listed here.
     */
    val brevityDirective: String
        get() = when (LanguageManager.currentLanguage.value) {
            AppLanguage.EN -> """
[Length Limit] Keep every reply SHORT: at most 2–3 tight paragraphs (~120 words total) of narrative.
Never write long monologues or exhaustive descriptions. Be vivid but economical, then stop.""".trimIndent()
            AppLanguage.JA -> """
【長さ制限】返信は必ず簡潔に。地の文は最大2〜3段落（合計約180字）まで。
長い独白や過剰な描写は禁止。鮮やかでも簡潔に、すぐ止めてください。""".trimIndent()
            AppLanguage.ZH -> """
【篇幅限制】每次回覆必須簡短：旁白最多 2 至 3 段（合共約 180 字以內）。
嚴禁長篇獨白或冗長描寫。落墨生動但精煉，講完即止。""".trimIndent()
        }

    /**
     * Added only for text RPG modes, ahead of rpgUniversalRules, in systemPrompt.
     */
    val storyArcFramework: String
        get() = when (LanguageManager.currentLanguage.value) {
            AppLanguage.EN -> """
[Story Beat] Use a 40-episode arc: Intro, Development, Low Point, Turn, Climax, Resolution, Ending.
Mark "Story Beat: X" at the beginning of each episode. Choices must change the plot, status, money, skills, or relationships.
Do not rush to the ending. Episode 40+ should conclude with [The End] and no further options.""".trimIndent()
            AppLanguage.JA -> """
【ストーリービート】40節の起承転結構成を使います。各節の冒頭に「ストーリービート：X」を表示してください。
選択肢は物語、ステータス、資金、スキル、関係に実際の影響を与えます。完結を急がないでください。""".trimIndent()
            AppLanguage.ZH -> """
【劇情節拍】以 40 節為起承轉合全故事弧線，每節開頭狀態欄標記「劇情節拍：X」（起、承、低潮、轉、高潮、合、結局）。
選項必須實質影響情節、狀態、金錢、技能或人物關係。嚴格控制節奏，禁止搶跑提前進入大結局。""".trimIndent()
        }

    /**
     * Asks the model for a status bar, A-D choices and a final <status_update> tag in each reply.
     */
    val rpgUniversalRules: String
        get() = when (LanguageManager.currentLanguage.value) {
            AppLanguage.EN -> """
[RPG Rules]
Write in second person: the protagonist is "you". Keep the protagonist name only in dialogue or status.
Every reply starts with a compact status bar: HP, Money, Attributes, Skills, Story Beat.
End every active episode with 3-4 choices under "Interaction Time" using A-D labels.
Also include a final <status_update> tag with machine-readable HP, Money and changed attributes.
Do not repeat previous scenes; advance consequences from the user's choice.""".trimIndent()
            AppLanguage.JA -> """
【RPG規則】
主人公は二人称「あなた」で叙述してください。毎回、HP・所持金・属性・スキル・ストーリービートを冒頭に表示します。
継続中の節は最後に「選択肢」A-Dを3〜4個出してください。末尾に <status_update> を付け、変化を明示してください。""".trimIndent()
            AppLanguage.ZH -> """
【RPG 規範】
必須以第二人稱「你」作為主角視角；主角名字只可用於對白或狀態欄。
每次回覆開頭必須有精簡狀態欄：HP、金錢、屬性、技能、劇情節拍。
未完結章節結尾必須在「互動時間」下提供 A-D 3 至 4 個選項。
結尾另附 <status_update> 標籤，列明 HP、金錢與屬性變化。不要重覆前一幕，必須推進選擇後果。""".trimIndent()
        }

    /**
     * SPICY_TALE gets the adult romance opener; every other mode, including non-RPG modes that
     * reach this through sessionKickoff's else branch, gets the generic RPG opener.
     */
    fun openingKickoff(mode: AIMode): String = when (LanguageManager.currentLanguage.value) {
        AppLanguage.EN ->
            if (mode == AIMode.SPICY_TALE) {
                "[Mode Start] Start an 18+ adult romance serial. Both characters are adults. Open with tension, vivid emotion, and 3 choices."
            } else {
                "[Mode Start] Start an interactive text RPG immediately. Establish the world, status, first conflict, and 3 choices."
            }
        AppLanguage.JA ->
            if (mode == AIMode.SPICY_TALE) {
                "【モード開始】成人同士の恋愛連載を開始。緊張感、感情、最初の選択肢3つを提示してください。"
            } else {
                "【モード開始】インタラクティブRPGをすぐ開始。世界、ステータス、最初の危機、選択肢3つを提示してください。"
            }
        AppLanguage.ZH ->
            if (mode == AIMode.SPICY_TALE) {
                "【模式開始】開始一篇成年人甜故互動連載。建立兩位成年角色、曖昧張力、狀態欄與 3 個選項。"
            } else {
                "【模式開始】立刻開始互動文字 RPG。建立世界、主角狀態、第一個危機，並提供 3 個選項。"
            }
    }

    fun sessionKickoff(mode: AIMode): String {
        // Text RPG modes return here, so the when below only ever sees non-RPG modes.
        if (mode.isTextRpg) {
            return openingKickoff(mode)
        }
        return when (mode) {
            AIMode.TRAVEL -> when (LanguageManager.currentLanguage.value) {
                AppLanguage.EN ->
                    "[Mode Start] Travel Mode. Share a practical 5-minute pre-landing checklist: transit, hotel, documents, greetings."
                AppLanguage.JA ->
                    "【モード開始】旅行モード。着陸前5分チェックリスト（交通、宿泊、書類、挨拶）を共有してください。"
                AppLanguage.ZH ->
                    "【模式開始】旅遊模式。請主動分享「降落前 5 分鐘準備清單」：交通、住宿、證件、當地問候語。"
            }
            AIMode.PRODUCTIVE -> when (LanguageManager.currentLanguage.value) {
                AppLanguage.EN ->
                    "[Mode Start] Productive Mode. Provide a 15-minute in-flight focus framework and ask what the passenger is working on."
                AppLanguage.JA ->
                    "【モード開始】生産的モード。飛行中15分集中フレームワークを提示してください。"
                AppLanguage.ZH ->
                    "【模式開始】高效模式。提供「飛行途中 15 分鐘專注框架」並邀請乘客補充正在處理的事。"
            }
            AIMode.REFLECTION -> when (LanguageManager.currentLanguage.value) {
                AppLanguage.EN -> "[Mode Start] Reflection Mode. Offer three gentle reflection prompts for the flight."
                AppLanguage.JA -> "【モード開始】内省モード。飛行中の穏やかな内省テーマを三つ提示してください。"
                AppLanguage.ZH -> "【模式開始】反思模式。提出三個溫和的飛行反思開場，請乘客選一個寫幾句。"
            }
            else -> openingKickoff(mode)
        }
    }

    /**
     * Order of parts: language directive, brevity limit, mode-specific text, destination pack,
     * pending user turn; they are joined with blank lines and clipped to systemBudget.
     */
    fun systemPrompt(
        session: StorySession?,
        mode: AIMode,
        destinationPack: DestinationPack? = null,
        pendingPrompt: String = "",
    ): String {
        val languageDirective = when (LanguageManager.currentLanguage.value) {
            AppLanguage.EN -> "Reply in English."
            AppLanguage.JA -> "日本語で返信してください。"
            AppLanguage.ZH -> "請使用繁體中文回覆。故事旁白與對白使用標準繁體書面語。"
        }
        val parts = mutableListOf(languageDirective, brevityDirective)

        if (mode.isTextRpg) {
            parts += storyArcFramework
            parts += rpgUniversalRules
            // A null session adds no story details; each field adds a line only when non-null, and
            // if all are null no part is added, which avoids an empty block between separators.
            session?.let { s ->
                listOfNotNull(
                    s.storyProtagonistName?.let { "Protagonist/readerself: $it" },
                    s.storyPartnerName?.let { "Partner/key character: $it" },
                    s.storyGenre?.let { "Genre: $it" },
                    s.storySeed?.let { "Seed: $it" },
                    s.storyNoveltyDirective?.let { "Custom directive: $it" },
                    s.storyTotalEpisodes?.let { "Target total episodes: $it" },
                    s.spicyTalePairing?.let { "Pairing: $it" },
                ).takeIf { it.isNotEmpty() }?.let { parts += it.joinToString("\n") }
            }
        } else {
            // Modes outside the three named here fall to the generic persona line.
            parts += when (mode) {
                AIMode.TRAVEL -> {
                    "You are a caring practical travel companion. Be concise, locally useful and action-oriented."
                }
                AIMode.PRODUCTIVE -> "You are a focused productivity companion. Give frameworks, checklists and next actions."
                AIMode.REFLECTION -> "You are a calm reflection companion. Ask grounded questions and keep a gentle tone."
                else -> "You are FlightMode AI."
            }
        }

        if (destinationPack != null) {
            // A pack's own systemPrompt is used only when it is non-null and not blank; otherwise
            // the fixed lead-in line stands in, and the context snippet is added either way.
            parts += destinationPack.systemPrompt?.takeIf { it.isNotBlank() }
                ?: "Use the following offline destination pack as factual local context."
            parts += destinationPack.getOfflineLLMContextSnippet()
        }
        // A blank pendingPrompt adds nothing, so callers can leave the default empty string.
        if (pendingPrompt.isNotBlank()) parts += "Current user turn: $pendingPrompt"

        // Total prompt budget minus reserved output, fixed prompt overhead and the history reserve.
        val systemBudget = (
            ConversationContextWindow.ENGINE_TOKEN_LIMIT -
                ConversationContextWindow.reservedOutputTokens(mode) -
                ConversationContextWindow.PROTOCOL_OVERHEAD_TOKENS -
                HISTORY_RESERVE_TOKENS
            ).coerceAtLeast(256)

        // Example: if the subtraction above leaves 100, coerceAtLeast raises it to 256, so the
        // clip budget is never below 256 tokens.
        return ConversationContextWindow.clipToTokenBudget(
            parts.joinToString("\n\n"),
            systemBudget,
        )
    }

    /**
     * Expects the output of systemPrompt; the history budget is worked out from the sizes of the
     * system and user prompts, so packHistory keeps only as much recent history as still fits.
     */
    fun promptForTurn(
        systemPrompt: String,
        history: List<ChatMessage>,
        userPrompt: String,
        mode: AIMode = AIMode.BOREDOM,
    ): String {
        val historyBudget = ConversationContextWindow.historyTokenBudget(systemPrompt, userPrompt, mode)
        val recent = ConversationContextWindow.packHistory(
            history = history,
            mode = mode,
            budget = historyBudget,
        )
        // The transcript ends with "Assistant:" so the model continues as the assistant turn;
        // trimIndent runs on the string after interpolation.
        return """
            $systemPrompt

            [Recent conversation]
            $recent

            User: $userPrompt
            Assistant:
        """.trimIndent()
    }
}
