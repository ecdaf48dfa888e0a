/*
 * Returns null for every item passed in, whatever its value.
 */
package flight.mode

internal object CompanionStoryDefaultContentType17 : kotlin.Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?) = null
}
