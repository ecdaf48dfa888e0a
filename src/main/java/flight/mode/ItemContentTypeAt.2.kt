package flight.mode

@Suppress("UNUSED")
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items. The result is whatever contentType returns.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
