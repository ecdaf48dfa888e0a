/*
 * Holds one code and passes it to onSelected when invoked, giving each chip a fixed click handler.
 */
package flight.mode

internal class TravelPackBarSelectAction(
    private val onSelected: (String) -> Unit,
    private val code: String,
) : () -> Unit {
    override fun invoke() {
        onSelected(code)
    }
}
