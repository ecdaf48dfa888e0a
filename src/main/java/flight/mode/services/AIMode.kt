/*
 * Defines the five AI modes, each with a raw string for storage and transport, a localized title
 * and subtitle, and lookup helpers.
 */
package flight.mode.services

/**
 * 5 種 AI 模式；`rawValue` 用於儲存與傳輸。
 */
enum class AIMode(val rawValue: String) {
    BOREDOM("boredom"),
    TRAVEL("travel"),
    PRODUCTIVE("productive"),
    REFLECTION("reflection"),
    /**
     * The raw value is "spicyTale", not the enum name, so stored values must match that spelling
     * exactly.
     */
    SPICY_TALE("spicyTale"),
    ;

    val title: String
        get() = when (this) {
            // Each title is rebuilt on every access by passing the Chinese text to
            // LanguageManager.t.
            BOREDOM -> LanguageManager.t("解悶模式")
            TRAVEL -> LanguageManager.t("旅遊模式")
            PRODUCTIVE -> LanguageManager.t("高效模式")
            REFLECTION -> LanguageManager.t("反思模式")
            SPICY_TALE -> LanguageManager.t("甜故模式")
        }

    val subtitle: String
        get() = when (this) {
            BOREDOM -> LanguageManager.t("互動 RPG · 起承轉合、高潮低潮。")
            TRAVEL -> LanguageManager.t("即興旅行計畫、急行清單與實用短語。")
            PRODUCTIVE -> LanguageManager.t("寫作、計畫與點子整理。")
            REFLECTION -> LanguageManager.t("日記與冷靜的自我反思。")
            SPICY_TALE -> LanguageManager.t("18+ 甜故連載 · 有火藥味，唔死甜。")
        }

    /**
     * Only BOREDOM and SPICY_TALE count as text RPG modes.
     */
    val isTextRpg: Boolean get() = this == BOREDOM || this == SPICY_TALE

    /**
     * fromRawValue needs an exact match, so null or "Travel" falls back to BOREDOM; companionModes
     * leaves out TRAVEL.
     */
    companion object {
        /** 找不到對應值時回傳 [BOREDOM]。 */
        fun fromRawValue(value: String?): AIMode =
            entries.firstOrNull { it.rawValue == value } ?: BOREDOM

        /**
         * 陪伴模式選單的顯示順序。
         */
        val companionModes: List<AIMode> = listOf(BOREDOM, SPICY_TALE, PRODUCTIVE, REFLECTION)
    }
}
