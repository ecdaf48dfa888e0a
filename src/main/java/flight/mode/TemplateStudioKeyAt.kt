/*
 * Adapts a per-template key function into a lookup by index over a fixed template list.
 */
package flight.mode

import flight.mode.services.SharedStoryTemplate

internal class TemplateStudioKeyAt(
    private val key: (SharedStoryTemplate) -> Any,
    private val items: List<SharedStoryTemplate>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
