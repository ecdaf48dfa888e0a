/*
 * Turns an item-based key function into an index-based one, looking up items[index].
 */
package flight.mode

internal class ItemKey14(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
