/*
 * Lists the romance pairings, each with a stored raw value, a title chosen by the current app
 * language, and a fixed English instruction line for prompts.
 */
package flight.mode.services

enum class SpicyTalePairing(val rawValue: String) {
    STRAIGHT("straight"),
    GAY("gay"),
    LES("les");

    val title: String
        get() = when (this) {
            // JA and ZH share one title string and EN gets an English one; this when has no else
            // branch, so each new AppLanguage needs its own branch here.
            STRAIGHT -> when (LanguageManager.currentLanguage.value) {
                AppLanguage.JA, AppLanguage.ZH -> "\u7537\u5973"
                AppLanguage.EN -> "Male & Female"
            }
            GAY -> when (LanguageManager.currentLanguage.value) {
                AppLanguage.JA, AppLanguage.ZH -> "\u7537\u7537"
                AppLanguage.EN -> "Male & Male"
            }
            LES -> when (LanguageManager.currentLanguage.value) {
                AppLanguage.JA, AppLanguage.ZH -> "\u5973\u5973"
                AppLanguage.EN -> "Female & Female"
            }
        }

    val promptInstruction: String
        get() = when (this) {
            STRAIGHT -> "Romance pairing: adult male and adult female."
            GAY -> "Romance pairing: two adult males."
            LES -> "Romance pairing: two adult females."
        }
}
