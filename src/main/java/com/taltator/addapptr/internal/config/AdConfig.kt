/*
 * One rule from the rules server: which network serves which placement, with which key, at which
 * priority and weight. Equality covers every field, so that auction groups holding different
 * rules never compare equal.
 */
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MediationType

/**
 * priority and mediationType go to AbstractAdConfig; every other value is held as a property of
 * this class.
 */
open class AdConfig(
    val size: BannerSize?,
    val network: AdNetwork,
    val adId: String,
    priority: Int,
    override val percentage: Int,
    val placementName: String,
    val bannerSize: BannerSize?,
    mediationType: MediationType,
    val rtaPriceFactor: Double,
    val isDirectDeal: Boolean,
    val extraInfo: String?,
    val isCollective: Boolean,
    val isInitial: Boolean
) : AbstractAdConfig(priority, mediationType) {

    /**
     * lastTryTimestamp is not a constructor argument, so it is copied separately. Without this
     * step the copy would lose when the rule was last tried.
     */
    override fun copy(): AdConfig = AdConfig(
        size, network, adId, priority, percentage, placementName, bannerSize, mediationType,
        rtaPriceFactor, isDirectDeal, extraInfo, isCollective, isInitial
    ).also { it.lastTryTimestamp = lastTryTimestamp }

    /**
     * The cast relies on super.equals returning false for anything that is not an AdConfig;
     * otherwise it would throw.
     */
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as AdConfig
        return size == other.size && network == other.network && adId == other.adId &&
            percentage == other.percentage && placementName == other.placementName &&
            bannerSize == other.bannerSize && rtaPriceFactor == other.rtaPriceFactor &&
            isDirectDeal == other.isDirectDeal && extraInfo == other.extraInfo &&
            isCollective == other.isCollective && isInitial == other.isInitial
    }

    /**
     * Hashes the same fields that equals compares, on top of the base hash, so rules that are
     * equal also hash equal.
     */
    override fun hashCode(): Int = 31 * super.hashCode() + listOf(
        size, network, adId, percentage, placementName, bannerSize, rtaPriceFactor, isDirectDeal,
        extraInfo, isCollective, isInitial
    ).hashCode()

    /**
     * Leaves out bannerSize, rtaPriceFactor, the flags and extraInfo.
     */
    override fun toString() = "AdConfig{network=$network, adId=$adId, priority=$priority, " +
        "percentage=$percentage, placement=$placementName, size=$size, mediationType=$mediationType}"
}
