/*
 * Holds one official route as plain data: a name, plus nullable operator and theme.
 */
package flight.mode.services

data class DestinationOfficialRoute(
    val name: String = "",
    val operator: String? = null,
    val theme: String? = null
)
