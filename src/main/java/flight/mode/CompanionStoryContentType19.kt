/*
 * Reads the item at the given index and returns whatever contentType yields for it.
 */
package flight.mode

internal class CompanionStoryContentType19(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any?> {
    /**
     * An index outside items fails in the list lookup before contentType is called.
     */
    override operator fun invoke(index: Int) = contentType.invoke(items[index])
}
