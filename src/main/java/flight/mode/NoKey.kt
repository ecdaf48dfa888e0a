/*
 * Key function that ignores its item and always returns null.
 */
package flight.mode

object NoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
