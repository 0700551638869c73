/*
 * Provides the rewarded-video placement on top of the shared fullscreen placement logic. It
 * forwards a single listener to the base class's display, have-ad and no-ad hooks, and reports
 * earned rewards to that listener. It also hands the stored server-side-verification info to each
 * ad as that ad starts loading.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdType
import com.taltator.addapptr.RewardedAdSSVInfo
import com.taltator.addapptr.RewardedVideoPlacement
import com.taltator.addapptr.RewardedVideoPlacementListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal class RewardedVideoPlacementImplementation(
    name: String
) : FullscreenPlacementAbstract(name, AdType.REWARDED), RewardedVideoPlacement {
    override var listener: RewardedVideoPlacementListener? = null
        set(listener) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Setting listener $listener for rewarded video placement $realName" +
                            "(reporting name: $reportingName)."
                    )
                )
            }
            field = listener
            // The same object is registered for all three callback kinds, so assigning null clears
            // all of them together.
            adDisplayListener = listener
            haveAdListener = listener
            noAdListener = listener
        }

    /**
     * Only read when an ad starts loading, so changing it affects ads loaded afterwards, not ones
     * already loaded.
     */
    private var rewardedAdSSVInfo: RewardedAdSSVInfo? = null
    override val adType: AdType
        get() = AdType.REWARDED

    override fun handleAdWillStartLoading(ad: Ad) {
        super.handleAdWillStartLoading(ad)
        // An ad of any other type still goes through the base handling but gets no SSV info; only
        // an error is logged.
        if (ad is RewardedVideoAd) {
            ad.setRewardedAdSSVInfo(rewardedAdSSVInfo)
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(this, "Returned ad is not an instance of RewardedVideo!"))
            }
        }
    }

    override fun handleIncentiveEarned(aatKitReward: AATKitReward?) {
        super.handleIncentiveEarned(aatKitReward)
        // Runs after the base class has handled the reward, and is skipped when no listener is
        // set.
        listener?.onUserEarnedIncentive(this, aatKitReward)
    }

    override fun setRewardedAdSSVInfo(info: RewardedAdSSVInfo?) {
        rewardedAdSSVInfo = info
    }

    /**
     * Snapshot for the debug screen; the auto-reload interval is fixed at 0, and loading counts as
     * false while no provider exists.
     */
    override fun getDebugInfo() =
        PlacementDebugInfo(
            placementName = name,
            placementType = "RewardedVideoPlacement",
            activeFrequencyCapping = frequencyCapHandler.debugInfo,
            bannerAutoReloadInterval = 0L,
            initialDelay = initialDelay,
            remainingTime = remainingTimeBeforeStartLoading,
            loadedAdsNetworkName = loadedAdNames,
            isLoadingNewAd = provider?.isLoading ?: false,
            isAdQualityActive = isAdQualityActive,
            lastShownAdNetworkName = lastShownAd
        )
}
