/*
 * Sealed states of a model download: connecting, byte counts while it runs, then either a saved
 * file path or an error message.
 */
package flight.mode.services

/**
 * Steps of a model download as ModelDownloadService emits them.
 */
sealed class DownloadProgress {
    data object Connecting : DownloadProgress()

    /** progress is 0 when the server sends no length. */
    data class Downloading(val bytes: Long, val total: Long, val progress: Float) : DownloadProgress()

    data class Success(val path: String) : DownloadProgress()

    data class Error(val message: String) : DownloadProgress()
}
