/*
 * Keeps a map of destination packs, keyed by upper-case destination code, in step with one JSON
 * file per pack in a folder under the app's files directory. initialize sets that folder once and
 * loads the files already there into the state flow. downloadPack then fetches a pack over HTTP,
 * writes it to disk and adds it to the map, and builds a local fallback pack when the remote
 * attempt fails. Most calls find their files through fileFor, which throws until initialize has
 * run.
 */
package flight.mode.services

import android.content.Context
import flight.mode.RetrofitClient
import com.google.gson.GsonBuilder
import java.io.File
import java.net.URLEncoder
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Singleton manager for destination pack downloads and persistence.
 * Downloads pack JSON from the server and stores them in the app's files directory.
 */
object DestinationPackManager {

    private val API_BASE = RetrofitClient.hostFor("https://api.travelguide.example/api")

    private val client = OkHttpClient()
    /**
     * Pretty printing makes the files on disk indented JSON, and the same instance reads them
     * back.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Stays null until initialize runs; the null check there makes any later initialize call do
     * nothing.
     */
    private var packsDirectory: File? = null

    /**
     * Keys are upper-case destination codes; only this object writes the map, and collectors read
     * it through downloadedPacks.
     */
    private val _downloadedPacks = MutableStateFlow<Map<String, DestinationPack>>(emptyMap())
    val downloadedPacks: StateFlow<Map<String, DestinationPack>> = _downloadedPacks.asStateFlow()

    /**
     * Initialize the manager with the app's files directory.
     * Must be called once before any operations.
     */
    fun initialize(context: Context) {
        if (packsDirectory != null) return
        packsDirectory = File(context.filesDir, "DestinationPacks").also {
            it.mkdirs()
        }
        // Replaces the in-memory map with what is on disk, so packs saved in earlier runs appear
        // at once.
        loadPacksFromDisk()
    }

    fun fileFor(destination: String): File {
        // Throws before initialize, and callers such as hasDownloaded, deletePack and downloadPack
        // pass the exception on.
        val dir = packsDirectory ?: throw IllegalArgumentException("DestinationPackManager not initialized")
        // Upper-casing makes lookups case-insensitive: "kix" and "KIX" both resolve to KIX.json.
        return File(dir, "${destination.uppercase()}.json")
    }

    /**
     * Check if a destination pack has been downloaded (either in memory or on disk).
     */
    fun hasDownloaded(destination: String): Boolean {
        val upper = destination.uppercase()
        // The disk check also counts files that exist but are not in the map, such as a file whose
        // JSON failed to parse during loading.
        return _downloadedPacks.value.containsKey(upper) || fileFor(upper).exists()
    }

    /**
     * Get metadata for a downloaded pack from disk.
     */
    fun getPackMetadataFromDisk(destination: String): DestinationPack? {
        val file = fileFor(destination)
        if (!file.exists()) return null
        // A missing file and a file Gson cannot parse both give null.
        return runCatching {
            gson.fromJson(file.readText(), DestinationPack::class.java)
        }.getOrNull()
    }

    /**
     * Load all downloaded packs from disk into memory.
     */
    fun loadPacksFromDisk() {
        val dir = packsDirectory ?: return
        // Only .json files are read; if listFiles returns null, the map becomes empty.
        val packs = dir.listFiles { file -> file.extension == "json" }
            ?.mapNotNull { file ->
                runCatching {
                    val pack = gson.fromJson(file.readText(), DestinationPack::class.java)
                    // The key comes from the pack's own destination field, while persistPack keys
                    // by the requested code.
                    pack.destination.uppercase() to pack
                }.getOrNull()
            }?.toMap() ?: emptyMap()
        // Assigning the whole map means packs whose files are gone drop out of memory.
        _downloadedPacks.value = packs
    }

    /**
     * Download a destination pack from the server.
     * Falls back to an offline pack if the network fails.
     */
    suspend fun downloadPack(destination: String): Result<DestinationPack> = withContext(Dispatchers.IO) {
        // Trimming after upper-casing turns " kix " into "KIX"; a blank result fails without any
        // request.
        val upper = destination.uppercase().trim()
        if (upper.isBlank()) {
            return@withContext Result.failure(IllegalArgumentException("Invalid destination"))
        }
        val url = "$API_BASE/destination/pack?destination=${URLEncoder.encode(upper, "UTF-8")}"
        val request = Request.Builder().url(url).build()

        // Try remote download
        val remoteResult = runCatching {
            // execute blocks, which is why this runs on Dispatchers.IO; use closes the response on
            // every path.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("Server returned ${response.code}")
                val body = response.body?.string() ?: error("Empty response body")
                val pack = gson.fromJson(body, DestinationPack::class.java)
                // A blank destination from the server is replaced with the requested code.
                val normalizedPack = pack.copy(
                    destination = pack.destination.ifBlank { upper }
                )
                persistPack(normalizedPack, upper)
                normalizedPack
            }
        }

        // Any failure, whether an HTTP status, an empty body, a parse error or a write error,
        // falls through to the offline pack.
        if (remoteResult.isSuccess) return@withContext remoteResult

        // Fallback to offline pack
        runCatching {
            // The fallback is persisted too, so hasDownloaded becomes true; the result fails only
            // if this write also throws.
            val offlinePack = offlineFallback(upper)
            persistPack(offlinePack, upper)
            offlinePack
        }
    }

    /**
     * Delete a downloaded pack from disk and memory.
     */
    fun deletePack(destination: String) {
        val upper = destination.uppercase()
        fileFor(upper).delete()
        // The entry leaves the map even if delete returned false.
        _downloadedPacks.update { it - upper }
    }

    /**
     * Resolve the model download URL for a pack: the absolute URL, then the
     * (possibly relative) server URL, then the default model path for the destination.
     */
    fun resolveModelDownloadUrl(pack: DestinationPack, destinationCode: String): String {
        pack.modelDownloadAbsoluteUrl?.takeIf { it.isNotBlank() }?.let { return it }
        pack.modelDownloadUrl?.takeIf { it.isNotBlank() }?.let { url ->
            return if (url.startsWith("http")) url
            else RetrofitClient.hostFor("https://api.travelguide.example${if (url.startsWith("/")) url else "/$url"}")
        }
        // For code "KIX" the path ends in "flightmode-ai-kix.litertlm".
        return RetrofitClient.hostFor("https://api.travelguide.example/models/flightmode-ai-${destinationCode.lowercase()}.litertlm")
    }

    private fun persistPack(pack: DestinationPack, upper: String) {
        val file = fileFor(upper)
        // The file is written before the map is updated, so a write that throws leaves the map
        // unchanged.
        file.writeText(gson.toJson(pack))
        _downloadedPacks.update { it + (upper to pack) }
    }

    private fun offlineFallback(destination: String): DestinationPack {
        val name = destinationDisplayName(destination)
        // source marks the pack as offline-fallback, modelDownloadAvailable is false, and
        // updatedAt is the current time in ISO-8601.
        return DestinationPack(
            destination = destination,
            city = name,
            productType = "destination_rag_pack",
            systemPrompt = "You are a practical offline local guide for $name.",
            weather = "$name offline weather summary. Refresh online when available.",
            exchangeRate = "Offline exchange-rate placeholder; refresh after landing.",
            transitAlert = "$name airport transit tips are available offline; verify live service after landing.",
            hiddenGems = "Explore local streets, food markets, small museums and scenic walking routes in $name.",
            rpgSeed = "[$name] Your offline destination mission is ready.",
            source = "offline-fallback",
            updatedAt = Instant.now().toString(),
            modelDownloadAvailable = false
        )
    }

    private fun destinationDisplayName(destination: String): String {
        // Unknown codes come back upper-cased, so "lax" gives "LAX".
        return when (destination.uppercase()) {
            "CTS" -> "Hokkaido"
            "NRT" -> "Tokyo"
            "HND" -> "Tokyo"
            "KIX" -> "Osaka"
            "TPE" -> "Taipei"
            "HKG" -> "Hong Kong"
            else -> destination.uppercase()
        }
    }
}
