/*
 * Immutable chat record whose id defaults to a random UUID and whose timestamp defaults to the
 * current time in milliseconds.
 */
package flight.mode.services

import java.util.UUID

data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val localConversationId: String,
    val role: ChatRole,
    val content: String,
    val createdAt: Long = System.currentTimeMillis()
)
