package com.taltator.addapptr.internal.module.debugscreen

import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * A snapshot of one placement's state for the debug screen. Times are in milliseconds; a zero
 * auto reload interval or initial delay means none.
 */
class PlacementDebugInfo internal constructor(
    val placementName: String,
    val placementType: String,
    val activeFrequencyCapping: String? = null,
    val bannerAutoReloadInterval: Long = 0L,
    val initialDelay: Long,
    val remainingTime: Long,
    val loadedAdsNetworkName: String?,
    val isLoadingNewAd: Boolean,
    val isAdQualityActive: Boolean,
    val lastShownAdNetworkName: String?,
    val placementHistory: Array<PlacementHistoryInfo>? = null,
    internal val adsAttachedToLayout: List<Ad>? = null
)
