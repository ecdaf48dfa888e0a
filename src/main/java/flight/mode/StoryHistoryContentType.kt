package flight.mode

import flight.mode.services.StorySession

/**
 * Content type provider for LazyColumn items.
 */
class StoryHistoryContentType(private val contentType: (Any) -> Any, private val items: List<StorySession>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index falls outside the bounds of items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
