/*
 * Turns a list position into that item's content type using the supplied function.
 */
package flight.mode

internal class ItemContentTypeLookup(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? by { position -> contentType(items[position]) }
