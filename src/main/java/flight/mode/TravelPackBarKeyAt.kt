/*
 * Turns a per-code key function into a lookup by position in the code list.
 */
package flight.mode

internal class TravelPackBarKeyAt(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
