/*
 * Script audience categories, each with a raw string and a display label.
 */
package flight.mode.services

enum class ScriptAudience(val rawValue: String, val label: String) {
    GENERAL("general", "RPG"),
    ROMANCE("romance", "甜故"),
    TRAVEL("travel", "旅遊")
}
