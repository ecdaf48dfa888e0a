/*
 * Turns a list position into that item's key using the supplied function.
 */
package flight.mode

internal class ItemKeyLookup(
    val key: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? by { position -> key(items[position]) }
