/*
 * Represents one sub-entry of a CombinedRtaAdConfig by copying every constructor field of an
 * existing AdConfig. It keeps references to both that source config and the parent.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.AdConfig

internal class RtaSubAdConfig(
    private val originalConfig: AdConfig,
    private val parent: CombinedRtaAdConfig
) : AdConfig(
    originalConfig.size,
    originalConfig.network,
    originalConfig.adId,
    originalConfig.priority,
    originalConfig.percentage,
    originalConfig.placementName,
    originalConfig.bannerSize,
    originalConfig.mediationType,
    originalConfig.rtaPriceFactor,
    originalConfig.isDirectDeal,
    originalConfig.extraInfo,
    originalConfig.isCollective,
    originalConfig.isInitial
) {

    fun getParent(): CombinedRtaAdConfig {
        return parent
    }

    /**
     * Rebuilds from the same source config and parent instead of this instance's fields, then
     * carries over lastTryTimestamp so retry timing survives the copy.
     */
    override fun copy(): RtaSubAdConfig {
        val config = RtaSubAdConfig(originalConfig, parent)
        config.lastTryTimestamp = lastTryTimestamp
        return config
    }
}
