/*
 * A content-type function that ignores its item and always returns null.
 */
package flight.mode

internal object CompanionItemsDefaultContentType13 : kotlin.Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?) = null
}
