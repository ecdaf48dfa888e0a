/*
 * Downloads large model files over HTTP into the app's private "models" folder and reports
 * progress as a Flow. Path helpers build file locations from a destination code or a fixed base
 * name, and the has-checks treat a file at or below the size floor as absent. Both download entry
 * points hand their URLs to downloadTo, which streams each URL into a ".tmp" sibling, renames it
 * into place when complete, and moves to the next URL on failure. The blocking network and file
 * work runs on Dispatchers.IO whatever the collector's context.
 */
package flight.mode.services

import android.content.Context
import android.util.Log
import flight.mode.RetrofitClient
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

object ModelDownloadService {
    private const val TAG = "ModelDownloadService"
    private val MODELS_HOST = RetrofitClient.hostFor("https://api.models-host.example/models")
    private val BASE_MODEL_URL = "$MODELS_HOST/gemma-4-E4B-it.litertlm"
    private val BASE_MODEL_FALLBACK_URL = "$MODELS_HOST/flightmode-ai-hkg.litertlm"
    private const val BASE_MODEL_FILE = "flightmode-ai-base.litertlm"

    // A model file at or below this size is treated as missing or incomplete
    const val MIN_MODEL_BYTES = 500_000_000L
    
    /**
     * One client shared by every download, built with OkHttp's default settings.
     */
    private val client = OkHttpClient()

    /**
     * Creates the folder on demand, so callers can ask for a path before anything has been
     * downloaded.
     */
    private fun getModelsDir(context: Context): File {
        val dir = File(context.filesDir, "models")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun getLocalModelPath(context: Context, destinationCode: String): String {
        // Lowercasing maps "HKG" and "hkg" to the same flightmode-ai-hkg.litertlm file.
        val code = destinationCode.lowercase()
        return File(getModelsDir(context), "flightmode-ai-$code.litertlm").absolutePath
    }

    fun hasDownloadedModel(context: Context, destinationCode: String): Boolean {
        val file = File(getLocalModelPath(context, destinationCode))
        // A 300 MB leftover file returns false here, so it is treated as not downloaded.
        return file.exists() && file.length() > MIN_MODEL_BYTES
    }

    fun getBaseModelPath(context: Context): String {
        return File(getModelsDir(context), BASE_MODEL_FILE).absolutePath
    }

    fun hasBaseModel(context: Context): Boolean {
        val file = File(getBaseModelPath(context))
        return file.exists() && file.length() > MIN_MODEL_BYTES
    }

    /**
     * The base model tries its primary URL first and then the fallback URL.
     */
    fun downloadBaseModel(context: Context): Flow<DownloadProgress> {
        return downloadTo(
            localPath = getBaseModelPath(context),
            BASE_MODEL_URL,
            BASE_MODEL_FALLBACK_URL
        )
    }

    fun downloadModel(context: Context, destinationCode: String): Flow<DownloadProgress> {
        val code = destinationCode.lowercase()
        val localPath = getLocalModelPath(context, destinationCode)

        // Built from the same lowercased code, so the remote name matches the local file name.
        val targetUrl = "$MODELS_HOST/flightmode-ai-$code.litertlm"
        return downloadTo(localPath = localPath, targetUrl)
    }

    // Tries each URL in turn; the first successful download ends the flow
    private fun downloadTo(
        localPath: String,
        vararg urls: String
    ): Flow<DownloadProgress> {
        return flow {
            // Bytes are written to the temp file first, so a half-finished download never appears
            // at localPath.
            val tempFile = File("$localPath.tmp")
            val localFile = File(localPath)

            emit(DownloadProgress.Connecting)
            var lastError = "Unknown download error"

            for ((index, urlStr) in urls.withIndex()) {
                Log.d(TAG, "Starting download from $urlStr to $localPath")

                try {
                    val request = Request.Builder().url(urlStr).build()
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            lastError = "Server returned code ${response.code}"
                            // Leaving the use block closes the response; the finally block then
                            // deletes the temp file and the loop tries the next URL.
                            return@use
                        }

                        val body = response.body
                        if (body == null) {
                            lastError = "Empty response body"
                            return@use
                        }

                        // contentLength is -1 when the server sends no length, and progress is
                        // then reported as 0.
                        val totalBytes = body.contentLength()
                        var downloadedBytes = 0L

                        body.byteStream().use { inputStream ->
                            FileOutputStream(tempFile).use { outputStream ->
                                val buffer = ByteArray(8192)
                                var bytesRead: Int
                                var lastProgressEmitTime = 0L

                                while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                                    outputStream.write(buffer, 0, bytesRead)
                                    downloadedBytes += bytesRead

                                    val now = System.currentTimeMillis()
                                    // Sends at most one update per 200 ms; because the timer
                                    // starts at 0, the first chunk always produces an update.
                                    if (now - lastProgressEmitTime > 200) {
                                        // For example, 250,000,000 of 1,000,000,000 bytes gives
                                        // 0.25.
                                        val progress = if (totalBytes > 0) downloadedBytes.toFloat() / totalBytes else 0f
                                        emit(DownloadProgress.Downloading(downloadedBytes, totalBytes, progress))
                                        lastProgressEmitTime = now
                                    }
                                }
                            }
                        }

                        if (tempFile.renameTo(localFile)) {
                            Log.d(TAG, "Model download completed: $localPath")
                            emit(DownloadProgress.Success(localPath))
                            // Ends the whole flow, so later URLs are not tried; the finally block
                            // still runs.
                            return@flow
                        }
                        lastError = "Failed to rename temporary file"
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error downloading model from $urlStr", e)
                    lastError = e.localizedMessage ?: "Unknown download error"
                } finally {
                    // Runs after every attempt, so no partial temp file is left behind.
                    tempFile.delete()
                }

                // Signals a fresh connection before each fallback attempt, but not after the last
                // URL.
                if (index < urls.lastIndex) {
                    emit(DownloadProgress.Connecting)
                }
            }

            // Reached only when every URL failed; it carries the message from the most recent
            // failure.
            emit(DownloadProgress.Error(lastError))
        }.flowOn(Dispatchers.IO)
    }
}
