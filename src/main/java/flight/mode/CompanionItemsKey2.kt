/*
 * Converts an index into a key by applying key to the item stored at that index.
 */
package flight.mode

internal class CompanionItemsKey2(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any> {
    override operator fun invoke(index: Int) = key.invoke(items[index])
}
