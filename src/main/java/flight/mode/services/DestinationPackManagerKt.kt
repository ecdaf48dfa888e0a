/*
 * Parses an ISO-8601 instant to epoch milliseconds, giving Long.MIN_VALUE for null or unparseable
 * input.
 */
@file:JvmName("DestinationPackManagerKt")

package flight.mode.services

import java.time.Instant

internal fun String?.parseInstant(): Long {
    return try {
        Instant.parse(orEmpty()).toEpochMilli()
    } catch (e: Throwable) {
        Long.MIN_VALUE
    }
}
