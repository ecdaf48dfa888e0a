/*
 * Reads a fixed list of Swift source texts bundled as app assets and computes a SHA-256 hex digest
 * for each; fingerprints calls read once per listed file.
 */
package flight.mode.services

import android.content.Context
import java.security.MessageDigest

object IosParitySource {
    private const val ASSET_DIR = "ios-parity"
    val trackedFiles: List<String> = listOf(
        "InteractiveStoryPrompts.swift",
        "LanguageManager.swift",
        "MarketplaceCatalog.swift",
        "DestinationPackManager.swift",
        "StoryOptionParser.swift",
        "LocalConversationStore.swift"
    )
    fun read(context: Context, fileName: String): String {
        // Names outside trackedFiles throw IllegalArgumentException before any asset is opened.
        require(fileName in trackedFiles) { "Untracked iOS parity file: $fileName" }
        return context.assets.open("$ASSET_DIR/$fileName").bufferedReader().use { it.readText() }
    }
    fun fingerprints(context: Context): Map<String, String> =
        trackedFiles.associateWith { file -> sha256(read(context, file)) }
    /**
     * Hashes the UTF-8 bytes, and each byte becomes two hex digits, so the digest is 64 characters
     * long.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
