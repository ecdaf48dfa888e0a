/*
 * Adapts a per-template content-type function into a lookup by index over a fixed template list.
 */
package flight.mode

import flight.mode.services.SharedStoryTemplate

internal class TemplateStudioContentTypeAt(
    private val contentType: (SharedStoryTemplate) -> Any?,
    private val items: List<SharedStoryTemplate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
