/*
 * Content-type function that ignores its item and always returns null.
 */
package flight.mode

object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
