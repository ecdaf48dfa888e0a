package flight.mode

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : ((Int) -> Any?) {
    /**
     * Maps an index to its item's key. Throws when the index is outside items.
     */
    override fun invoke(index: Int): Any? = key(items.get(index))
}
