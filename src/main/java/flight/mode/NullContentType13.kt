/*
 * Content-type function that ignores its argument and always returns null.
 */
package flight.mode

internal data object NullContentType13 : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
