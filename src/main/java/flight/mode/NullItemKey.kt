/*
 * Key lambda that returns null for every item.
 */
package flight.mode

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
