/*
 * Holds one offline destination guide: core text fields that default to empty strings, optional
 * structured sections, retrieval documents and download details for a local model.
 * getOfflineLLMContextSnippet flattens the pack into plain text for an offline language model. It
 * writes the core fields first, then any optional sections in a fixed order, then the newest
 * retrieval documents. A section that is null or empty adds no line at all.
 */
package flight.mode.services

/**
 * DestinationPack Data Class
 * Represents an offline destination guide.
 */
data class DestinationPack(
    val destination: String = "",
    val city: String = "",
    val productType: String? = null,
    val hasFineTunedModel: Boolean? = null,
    val modelFolderName: String? = null,
    val systemPrompt: String? = null,

    // ── Classic guide fields (never null) ────────────────────────────────────
    val weather: String = "",
    val exchangeRate: String = "",
    val transitAlert: String = "",
    val hiddenGems: String = "",
    val rpgSeed: String = "",

    // ── RAG + meta ────────────────────────────────────────────────────────────
    val source: String? = null,
    val updatedAt: String? = null,
    val expiresAt: String? = null,
    /**
     * RAG corpus of this destination.
     */
    val ragDocuments: List<DestinationRAGDocument>? = null,

    // ── Structured fields ────────────────────────────────────────────────────
    val landmarks: List<DestinationLandmark>?      = null,
    val historyStories: List<DestinationHistoryStory>? = null,
    val weatherForecast7d: List<DestinationWeatherDay>? = null,
    val sunTimes: DestinationSunTimes?             = null,
    val transitGuide: DestinationTransitGuide?    = null,
    val safetyAdvisory: DestinationSafetyAdvisory? = null,
    val customsGuide: DestinationCustomsGuide?      = null,
    val festivals: List<DestinationFestival>?       = null,
    val officialRoutes: List<DestinationOfficialRoute>? = null,
    val klookHints: List<String>?                   = null,

    // ── Fine-tuned model download ────────────────────────────────────────────
    val modelDownloadUrl: String?           = null,
    val modelDownloadAbsoluteUrl: String?  = null,
    val modelBytes: Long?                    = null,
    val modelFilename: String?             = null,
    val modelDownloadAvailable: Boolean?  = null
) {
    /**
     * Returns a context string for an LLM used offline.
     * Includes the most recent RAG documents and key structured fields.
     */
    fun getOfflineLLMContextSnippet(): String {
        // appendLine ends every line with a newline, so the finished text has one trailing newline
        // that the return step strips.
        val sb = StringBuilder()
        sb.appendLine("[Offline Destination Pack: ${destination.uppercase()}]")
        sb.appendLine("City: $city")
        // A null productType is printed as the label destination_rag_pack.
        sb.appendLine("Product: ${productType ?: "destination_rag_pack"}")
        sb.appendLine("Weather: $weather")
        sb.appendLine("Exchange: $exchangeRate")
        sb.appendLine("Transit: $transitAlert")
        sb.appendLine("Gems: $hiddenGems")
        sb.appendLine("RPG: $rpgSeed")
        // The flag is a nullable Boolean, so null and false both leave this line out.
        if (hasFineTunedModel == true) {
            sb.appendLine("Ultimate local guide: enabled (${modelFolderName ?: destination})")
        }

        // At most seven days are printed. An empty list adds no line. A null summary prints
        // nothing after the colon, so a day reads as "date: ".
        weatherForecast7d?.take(7)?.takeIf { it.isNotEmpty() }?.let { days ->
            sb.appendLine("7-day forecast: ${days.joinToString("; ") { "${it.date}: ${it.summary ?: ""}" }}")
        }
        // Only today's sun times are used. A missing sunrise or sunset prints as "?".
        sunTimes?.today?.let { st ->
            sb.appendLine("Sun today: rise ${st.sunrise ?: "?"} set ${st.sunset ?: "?"}")
        }
        // Each of these lines appears only when both the section and its field are non-null.
        transitGuide?.hotelRouteHint?.let { sb.appendLine("Fastest to hotel: $it") }
        transitGuide?.metroMapText?.let { sb.appendLine("Metro: $it") }
        safetyAdvisory?.summary?.let { sb.appendLine("Safety: $it") }
        customsGuide?.preLandingRpg?.let { sb.appendLine("Customs RPG: $it") }
        // Up to three stories are printed, joined with " | ", for example "A: x | B: y".
        historyStories?.take(3)?.takeIf { it.isNotEmpty() }?.let { list ->
            sb.appendLine("History seeds: ${list.joinToString(" | ") { "${it.title}: ${it.summary ?: ""}" }}")
        }
        festivals?.take(3)?.takeIf { it.isNotEmpty() }?.let { list ->
            sb.appendLine("Festivals: ${list.joinToString(", ") { it.name }}")
        }
        // Unlike the other lists, shop hints have no cap on their count.
        klookHints?.takeIf { it.isNotEmpty() }?.let { hints ->
            sb.appendLine("Destination shop suggestions: ${hints.joinToString(", ")}")
        }

        // Include the most recent 6 RAG entries (sorted by updatedAt descending)
        ragDocuments
            ?.sortedByDescending { it.updatedAt.parseInstant() }
            ?.take(6)
            ?.forEach { doc ->
                sb.appendLine("RAG[${doc.title}]: ${doc.content.take(280)}")
            }

        // The size check proves the list is non-null, so the !! below cannot fail. With 10
        // documents, six are printed, each cut to 280 characters, and then "RAG archive: 10
        // documents accumulated".
        if ((ragDocuments?.size ?: 0) > 6) {
            sb.appendLine("RAG archive: ${ragDocuments!!.size} documents accumulated")
        }

        // Lines are newline-separated without a trailing newline
        return sb.toString().removeSuffix("\n")
    }
}
