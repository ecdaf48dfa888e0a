/*
 * Holds a shared story template. Its raw audience string maps to a ScriptAudience, which then
 * picks the companion AI mode and the audience label, and the author email can be shown partly
 * hidden.
 */
package flight.mode.services

data class SharedStoryTemplate(
    val id: String = "",
    val authorEmail: String = "",
    val authorUserId: Int? = null,
    val title: String = "",
    val description: String = "",
    val audience: String = "adventure",
    val topic: String = "",
    val systemPrompt: String = "",
    val kickoffPrompt: String = "",
    val genre: String? = null,
    val protagonistName: String? = null,
    val partnerName: String? = null,
    val pairing: String? = null,
    val noveltyDirective: String? = null,
    val isPublic: Boolean = true,
    val isUserCreated: Boolean = true,
    val createdAt: String = ""
) {
    val scriptAudience: ScriptAudience
        get() = when (audience) {
            // Both ROMANCE's raw value and "sweet" map to ROMANCE, and any other string falls back
            // to GENERAL.
            ScriptAudience.ROMANCE.rawValue, "sweet" -> ScriptAudience.ROMANCE
            else -> ScriptAudience.GENERAL
        }

    val companionMode: AIMode
        get() = when (scriptAudience) {
            ScriptAudience.ROMANCE -> AIMode.SPICY_TALE
            else -> AIMode.BOREDOM
        }

    val audienceLabel: String
        get() = when (scriptAudience) {
            ScriptAudience.ROMANCE -> LanguageManager.t("甜故")
            else -> "RPG"
        }

    val maskedAuthorEmail: String
        get() {
            val parts = authorEmail.split("@")
            // An email with no "@" or several "@" is returned unmasked.
            if (parts.size != 2) return authorEmail
            val local = parts[0]
            val domain = parts[1]
            val prefix = if (local.length > 3) local.take(3) else ""
            return "$prefix***@$domain"
        }
}
