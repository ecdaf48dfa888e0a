/*
 * Content-type function that returns null for every code.
 */
package flight.mode

internal object TravelPackBarNullContentType : (String) -> Nothing? {
    override fun invoke(item: String): Nothing? = null
}
