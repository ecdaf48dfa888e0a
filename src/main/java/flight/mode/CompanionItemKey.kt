package flight.mode

// Maps a list index to the key of the item at that index.
private class CompanionItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items, as List.get does.
     */
    override fun invoke(index: Int) = key(items[index])
}
