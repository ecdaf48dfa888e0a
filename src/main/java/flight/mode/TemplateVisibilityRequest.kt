/*
 * Carries whether a template is public and an author email that may be null.
 */
package flight.mode

data class TemplateVisibilityRequest(
    val isPublic: Boolean,
    val authorEmail: String?
)
