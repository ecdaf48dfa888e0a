/*
 * Pulls the multiple-choice options out of generated story text. Status tags are removed and the
 * text is width-normalized first. The search is then narrowed to a marker-led section or the tail
 * of the text. Line-based patterns are tried before inline "A. x B. y" patterns, with the whole
 * text as a fallback. The results are deduplicated and relabelled A to E.
 */
package flight.mode.services

object StoryOptionParser {
    private val sectionMarkers = listOf(
        "互動時間",
        "你的決定是",
        "請選擇",
        "你決定",
        "可選：",
        "可選:",
        "選項：",
        "選項:",
        "Interaction Time",
        "Your Decision",
        "Your decision",
        "Choices",
        "Options",
        "選択肢",
        "選択",
        "あなたの選択",
        "次の行動"
    )

    /**
     * Closed tag pairs are removed first. An unterminated opening tag then removes everything from
     * it to the end of the text.
     */
    private val statusTagRegexes = listOf(
        Regex("""<status_update>[\s\S]*?</status_update>""", RegexOption.IGNORE_CASE),
        Regex("""<status_change>[\s\S]*?</status_change>""", RegexOption.IGNORE_CASE),
        Regex("""<status_update>[\s\S]*$""", RegexOption.IGNORE_CASE),
        Regex("""<status_change>[\s\S]*$""", RegexOption.IGNORE_CASE)
    )

    /**
     * Each line stops at the first pattern that yields a non-blank body, so order matters. The
     * fourth pattern needs the body to start with something other than a lowercase letter, so "a
     * lot of rain" is not read as option A.
     */
    private val lineRegexes = listOf(
        Regex("""^[\-–—•*]\s*([A-Ea-e])[.．):：、]\s*(.+)$"""),
        Regex("""^([A-Ea-e])[.．):：]\s*(.+)$"""),
        Regex("""^([A-Ea-e])、\s*(.+)$"""),
        Regex("""^([A-Ea-e])\s+([^a-z].*)$"""),
        Regex("""^([A-Ea-e])\s*[：:]\s*(.+)$"""),
        Regex("""^(\d+)[.．):：]\s*(.+)$"""),
        Regex("""^\(([A-Ea-e])\)\s*(.+)$"""),
        Regex("""^（([A-Ea-e])）\s*(.+)$"""),
        Regex("""^【([A-Ea-e])】\s*(.+)$"""),
        Regex("""^\[([A-Ea-e])]\s*(.+)$""")
    )

    /**
     * Matches text like "A. go B. stay" as two options, each body ending before the next label or
     * at the end of the text. A label needs its mark, so a lone "a" in a sentence is no label.
     */
    private val inlineRegex = Regex("""(?:\s|^|[（(])([A-Ea-e])[.．):：]\s*(.+?)(?=\s+[（(]?[A-Ea-e][.．):：]\s|$)""")
    /**
     * Strips a trailing label echo such as "(B)" from an option body.
     */
    private val cleanSuffixRegex = Regex("""\([A-Ea-e]\)$""")

    fun parse(text: String): List<String> {
        // Width normalization turns full-width labels such as "Ａ．" into "A." so the ASCII-based
        // patterns can match them.
        val cleaned = text.cleanStatusTags().normalizeWidth()
        val focused = optionSection(cleaned)
        // Fall back from the option section to the whole text when too few options are found
        var options = parseLineByLine(focused)
        if (options.size < 2) options = parseInline(focused)
        // The whole text is only searched line by line when the section yields nothing at all. A
        // single option found there is kept unless the inline pass over the whole text replaces
        // it.
        if (options.isEmpty()) options = parseLineByLine(cleaned)
        if (options.size < 2) options = parseInline(cleaned)
        return normalize(options)
    }

    fun cleanVisibleText(text: String): String {
        return text.cleanStatusTags().trim()
    }

    private fun String.cleanStatusTags(): String {
        var value = this
        statusTagRegexes.forEach { regex ->
            value = regex.replace(value, "")
        }
        return value
    }

    private fun optionSection(text: String): String {
        // Markers are tried in list order, not by position in the text, and the section runs from
        // the first hit to the end.
        for (marker in sectionMarkers) {
            val index = text.indexOf(marker)
            if (index >= 0) return text.substring(index)
        }

        val lines = text.lines()
        // Without a marker, texts over six lines are cut to their last ten lines. An eight-line
        // text is kept whole.
        return if (lines.size > 6) lines.takeLast(10).joinToString("\n") else text
    }

    private fun parseLineByLine(text: String): List<String> = text
        .lines()
        .mapNotNull { line -> parseSingleOption(line.trim()) }

    private fun parseInline(text: String): List<String> = inlineRegex
        .findAll(text)
        .mapNotNull { match ->
            val label = match.groupValues.getOrNull(1)?.uppercase().orEmpty()
            val body = match.groupValues
                .getOrNull(2)
                ?.trim()
                ?.replace(cleanSuffixRegex, "")
                ?.trim()
                .orEmpty()
            if (body.isBlank()) null else "$label. $body"
        }
        .toList()

    private fun parseSingleOption(line: String): String? {
        if (line.isBlank()) return null
        val normalized = line.normalizeWidth()
        lineRegexes.forEach { regex ->
            val match = regex.find(normalized) ?: return@forEach
            val label = match.groupValues[1]
            val body = match.groupValues[2].trim().replace(cleanSuffixRegex, "").trim()
            if (body.isNotBlank()) {
                // Numeric labels stay as they are and letters are uppercased, so "b) stay" becomes
                // "B. stay".
                val prefix = if (label.all { it.isDigit() }) label else label.uppercase()
                return "$prefix. $body"
            }
        }
        return null
    }

    private fun normalize(options: List<String>): List<String> {
        val bodies = LinkedHashSet<String>()
        val output = mutableListOf<String>()
        options.forEach { option ->
            val body = option.substringAfter(". ", option).trim()
            val key = body.lowercase().replace(" ", "")
            if (body.isNotBlank() && bodies.add(key)) {
                output += body
            }
        }
        val labels = listOf("A", "B", "C", "D", "E")
        return output.take(5).mapIndexed { index, body ->
            val label = labels.getOrElse(index) { (index + 1).toString() }
            "$label. $body"
        }
    }
}
