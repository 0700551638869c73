/*
 * Exposes a fullscreen placement in which one listener object fills three listener slots inherited
 * from the fullscreen base: display, have-ad and no-ad. Reading the listener back looks only at
 * the display slot, and the debug snapshot is built from the base state.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdType
import com.taltator.addapptr.FullscreenPlacement
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal class FullscreenPlacementImplementation(name: String) : FullscreenPlacementAbstract(name, AdType.FULLSCREEN), FullscreenPlacement {
    /**
     * The getter returns null when the display slot holds an object that is not a
     * FullscreenPlacementListener.
     */
    override var listener: FullscreenPlacementListener?
        get() = adDisplayListener as? FullscreenPlacementListener
        set(value) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Setting listener $value for fullscreen placement $realName(reporting name: $reportingName)."))
            }
            // Passing null clears all three slots together, so the old listener gets no further
            // callbacks.
            adDisplayListener = value
            haveAdListener = value
            noAdListener = value
        }

    override fun getDebugInfo(): PlacementDebugInfo {
        // isLoadingNewAd is false when there is no provider, and bannerAutoReloadInterval is always 0L.
        return PlacementDebugInfo(
                placementName = name,
                placementType = "FullscreenPlacement",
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
}
