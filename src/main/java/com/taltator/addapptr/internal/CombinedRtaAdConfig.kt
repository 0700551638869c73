/*
 * Merges several ad configs into one auction-type config whose percentage is the sum of its
 * members' percentages. Each added config is kept as given for copying and also wrapped in an
 * RtaSubAdConfig that points back to this combined config. The wrapped list is re-sorted after
 * every addition. Equality and hashing combine the superclass result with that sorted list.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.MediationType
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import java.util.Collections
import java.util.Comparator

class CombinedRtaAdConfig(priority: Int) : AbstractAdConfig(priority, MediationType.AUCTION) {

    override var percentage: Int = 0
        private set
    private val adConfigsList = mutableListOf<AdConfig>()
    private val originalAdConfigs = mutableListOf<AdConfig>()
    val adConfigs: List<AdConfig>
        get() = adConfigsList

    /**
     * Each call adds to the running total, so adding configs of 30 and 20 gives a percentage of
     * 50; adding the same config twice counts it twice.
     */
    fun addConfig(config: AdConfig) {
        originalAdConfigs.add(config)
        adConfigsList.add(RtaSubAdConfig(config, this))
        percentage += config.percentage
        // Sorting after every addition makes the order independent of call order, so two instances
        // built from the same configs give equal adConfigs lists in equals.
        Collections.sort(adConfigsList, adConfigComparator)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        if (!super.equals(other)) return false

        val config = other as CombinedRtaAdConfig

        return config.adConfigs == adConfigs
    }

    override fun hashCode(): Int {
        return 31 * super.hashCode() + adConfigs.hashCode()
    }

    override fun copy(): CombinedRtaAdConfig {
        return CombinedRtaAdConfig(priority).let {
            // Re-adding the original configs, not the wrapped ones, gives the copy new wrappers
            // that point at the copy and rebuilds its percentage from zero.
            for (config in originalAdConfigs) {
                it.addConfig(config)
            }
            // addConfig does not set lastTryTimestamp, so it is carried over here.
            it.lastTryTimestamp = lastTryTimestamp
            return@let it
        }
    }

    companion object {
        private val adConfigComparator = object : Comparator<AdConfig> {

            /**
             * Orders by network, then by percentage and rtaPriceFactor (both descending);
             * if those are identical compares by ID and then puts direct deals first.
             */
            @SuppressWarnings("ReturnCount")
            override fun compare(
                lhs: AdConfig,
                rhs: AdConfig
            ): Int {
                val networkCompareResult = lhs.network.compareTo(rhs.network)
                if (networkCompareResult != 0) {
                    return networkCompareResult
                }
                if (lhs.percentage != rhs.percentage) {
                    return if (lhs.percentage > rhs.percentage) {
                        -1
                    } else {
                        1
                    }
                }

                if (lhs.rtaPriceFactor != rhs.rtaPriceFactor) {
                    return if (lhs.rtaPriceFactor > rhs.rtaPriceFactor) {
                        -1
                    } else {
                        1
                    }
                }

                val adIdCompareResult = lhs.adId.compareTo(rhs.adId)
                if (adIdCompareResult != 0) {
                    return adIdCompareResult
                }

                // When network, percentage, price factor and ID all match, a direct deal sorts
                // first; with lhs not direct and rhs direct, this returns 1.
                return if (lhs.isDirectDeal == rhs.isDirectDeal) {
                    0
                } else if (rhs.isDirectDeal) {
                    1
                } else {
                    -1
                }
            }
        }
    }
}
