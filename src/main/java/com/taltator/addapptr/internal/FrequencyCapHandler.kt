package com.taltator.addapptr.internal

import android.os.SystemClock
import com.taltator.addapptr.internal.module.Logger

/**
 * A placement's frequency cap: the rules' FREQCAP line gives a placement name at most so many
 * impressions within a period; the handler counts the impressions its placement showed.
 */
internal class FrequencyCapHandler(private val placementName: String) {
    private val impressionTimes = mutableListOf<Long>()

    /**
     * The active cap and the impressions counted within its period, or null without a cap.
     */
    val debugInfo: String?
        get() = caps[placementName]?.let { "${countWithin(it)} of ${it.impressions} impressions per ${it.periodSeconds} s" }

    fun isCapReached(): Boolean = caps[placementName]?.let { countWithin(it) >= it.impressions } == true

    fun countImpression() {
        impressionTimes.add(SystemClock.elapsedRealtime())
    }

    private fun countWithin(cap: Cap): Int {
        val periodStart = SystemClock.elapsedRealtime() - cap.periodSeconds * 1000
        impressionTimes.removeAll { it <= periodStart }
        return impressionTimes.size
    }

    class Cap(val impressions: Int, val periodSeconds: Long)

    companion object {
        const val FREQ_CAP = "FREQCAP"

        @Volatile
        private var caps: Map<String, Cap> = emptyMap()

        /**
         * Takes the FREQCAP setting, entries "placement:impressions:seconds" separated by ','; null
         * clears the caps. A broken entry is logged and skipped.
         */
        fun setCaps(setting: String?) {
            caps = RulesParser.entries(setting).mapNotNull { entry ->
                val fields = entry.split(":")
                val impressions = fields.getOrNull(1)?.toIntOrNull()
                val seconds = fields.getOrNull(2)?.toLongOrNull()
                if (fields.size == 3 && fields[0].isNotEmpty() && impressions != null && seconds != null) {
                    fields[0] to Cap(impressions, seconds)
                } else {
                    Logger.e(this, "Skipping broken frequency cap \"$entry\"")
                    null
                }
            }.toMap()
        }
    }
}
