/*
 * Content-type lambda that gives every item a null type.
 */
package flight.mode

internal object NullItemContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
