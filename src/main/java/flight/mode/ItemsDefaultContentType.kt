/*
 * A private function object that returns null for any item passed in.
 */
package flight.mode

@Suppress("UNUSED")
private object ItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
