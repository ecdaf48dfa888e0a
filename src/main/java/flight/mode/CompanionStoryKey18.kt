/*
 * Maps an index to the key of the list item stored there.
 */
package flight.mode

internal class CompanionStoryKey18(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any> {
    /**
     * Indexes outside items fail in the list lookup before key is called.
     */
    override operator fun invoke(index: Int) = key.invoke(items[index])
}
