/*
 * Turns a per-code content-type function into a lookup by position in the code list.
 */
package flight.mode

internal class TravelPackBarContentTypeAt(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
