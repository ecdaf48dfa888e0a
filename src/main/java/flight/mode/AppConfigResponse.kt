/*
 * Holds app configuration values, each nullable, with forceUpdate defaulting to false.
 */
package flight.mode

data class AppConfigResponse(
    val minimumVersion: String? = null,
    val latestVersion: String? = null,
    val updateUrl: String? = null,
    val message: String? = null,
    val forceUpdate: Boolean = false
)
