/*
 * Content-type function that ignores its item and returns null for every entry.
 */
package flight.mode

internal object TemplateStudioNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
