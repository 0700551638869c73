/*
 * Reads the core segment of an IAB TCF v2 consent string (the part before the first '.'):
 * base64url without padding, its bits starting with Version (6), Created (36) and LastUpdated (36),
 * the two times in deciseconds since the epoch. Only what the SDK reads is decoded.
 */
package com.taltator.addapptr.internal.tcfdecoder.decoder

import android.util.Base64
import com.taltator.addapptr.internal.module.Logger
import java.util.Date

internal object TCStringDecoder {
    private const val VERSION_BITS = 6
    private const val TIME_BITS = 36

    /**
     * When the consent string was last updated, or null for a string that is not a TCF v2 string.
     */
    fun getLastUpdated(tcString: String): Date? {
        val bytes = try {
            Base64.decode(tcString.substringBefore('.'), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            Logger.e(this, "Not a base64url consent string: ${e.message}")
            return null
        }
        if (bytes.size * 8 < VERSION_BITS + 2 * TIME_BITS || bits(bytes, 0, VERSION_BITS) != 2L) {
            Logger.e(this, "Not a TCF v2 consent string")
            return null
        }
        return Date(bits(bytes, VERSION_BITS + TIME_BITS, TIME_BITS) * 100L)
    }

    private fun bits(bytes: ByteArray, from: Int, count: Int): Long {
        var value = 0L
        for (i in from until from + count) {
            value = (value shl 1) or ((bytes[i / 8].toLong() shr (7 - i % 8)) and 1L)
        }
        return value
    }
}
