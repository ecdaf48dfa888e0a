/*
 * Key function ignoring its item and always returning null.
 */
package flight.mode

object StoryHistoryNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
