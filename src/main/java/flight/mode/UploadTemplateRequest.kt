/*
 * Holds a template upload request: title, description, audience, topic, two prompts, visibility
 * and optional author email.
 */
package flight.mode

data class UploadTemplateRequest(
    val title: String,
    val description: String,
    val audience: String,
    val topic: String,
    val systemPrompt: String,
    val kickoffPrompt: String,
    val isPublic: Boolean,
    val authorEmail: String?,
)
