package flight.mode

// Resolves the key of the item at the given index.
@Suppress("UNUSED")
private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
