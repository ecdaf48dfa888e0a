/*
 * Lists the supported app languages, each with a locale code and display name.
 */
package flight.mode.services

enum class AppLanguage(val code: String, val displayName: String) {
    ZH("zh-HK", "繁體中文"),
    EN("en", "English"),
    JA("ja", "日本語"),
    ;

    companion object {
        /**
         * A null or unmatched code, such as "en-US", falls back to ZH.
         */
        fun fromCode(code: String?): AppLanguage =
            entries.firstOrNull { it.code == code } ?: ZH
    }
}
