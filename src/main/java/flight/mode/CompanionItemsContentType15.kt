/*
 * Answers an index with the content type that contentType computes for the list item at that
 * index.
 */
package flight.mode

internal class CompanionItemsContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any?> {
    override operator fun invoke(index: Int) = contentType.invoke(items[index])
}
