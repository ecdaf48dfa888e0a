/*
 * These are speaker roles, and packing renders them as the line labels User, Assistant and System.
 */
package flight.mode.services

enum class ChatRole {
    USER,
    ASSISTANT,
    SYSTEM
}
