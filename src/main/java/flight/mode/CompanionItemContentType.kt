package flight.mode

// Maps a list index to the content type of the item at that index.
private class CompanionItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items, as List.get does.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
