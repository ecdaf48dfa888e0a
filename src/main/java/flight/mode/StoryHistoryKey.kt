/*
 * Applies the key function to the session at a list index.
 */
package flight.mode

import flight.mode.services.StorySession

/**
 * Key provider for LazyColumn items.
 */
class StoryHistoryKey(private val key: (Any) -> Any, private val items: List<StorySession>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
