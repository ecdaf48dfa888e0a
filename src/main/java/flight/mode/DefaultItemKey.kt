/*
 * Supplies an item-key function that returns null for every item.
 */
package flight.mode

object DefaultItemKey : ((Any?) -> Nothing?) {
    override fun invoke(item: Any?): Nothing? = null
}
