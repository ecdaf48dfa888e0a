@file:JvmName("StoryOptionParserKt")

package flight.mode.services

// Maps full-width characters and the ideographic space to their ASCII counterparts
internal fun String.normalizeWidth(): String = buildString(length) {
    this@normalizeWidth.forEach { ch ->
        val normalized = when (val code = ch.code) {
            0x3000 -> ' '
            in 0xFF01..0xFF5E -> (code - 0xFEE0).toChar()
            else -> ch
        }
        append(normalized)
    }
}
