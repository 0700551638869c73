/*
 * Builds the App Open ad placement on top of the shared fullscreen placement logic. It marks
 * itself as an app-open placement and routes one AppOpenPlacementListener into the three listener
 * slots the base class notifies. Its debug info reports the type label "AppOpenAdPlacement" with
 * the auto reload interval fixed at zero.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdType
import com.taltator.addapptr.AppOpenAdPlacement
import com.taltator.addapptr.AppOpenPlacementListener
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * Fullscreen placement implementation used for App Open ads.
 */
internal class AppOpenAdPlacementImplementation(name: String) :
    FullscreenPlacementAbstract(name, AdType.FULLSCREEN), AppOpenAdPlacement {
    override fun isAppOpenPlacement(): Boolean = true

    override var listener: AppOpenPlacementListener?
        // Returns null when the stored display listener is not an AppOpenPlacementListener.
        get() = adDisplayListener as? AppOpenPlacementListener
        set(listener) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Setting listener $listener for AppOpen placement $realName(reporting name: $reportingName)."
                    )
                )
            }

            // The same object fills all three slots, so display, ad-available and no-ad events all
            // reach it; passing null clears every slot.
            adDisplayListener = listener
            haveAdListener = listener
            noAdListener = listener
        }

    override fun getDebugInfo(): PlacementDebugInfo {
        return PlacementDebugInfo(
            name,
            "AppOpenAdPlacement",
            frequencyCapHandler.debugInfo,
            bannerAutoReloadInterval = 0,
            initialDelay,
            remainingTimeBeforeStartLoading,
            loadedAdNames,
            provider?.isLoading ?: false,
            isAdQualityActive,
            lastShownAdNetworkName = lastShownAd
        )
    }

    companion object {
        const val APP_OPEN_PREFIX = "AppOpen:"
    }
}
