/*
 * Sticky banner placement built on the classic banner base: it routes one listener into three
 * listener slots and offers a fallback image that is shown only while the placement view is empty.
 * It also keeps an optional bounded history of shown creatives. That history is created once by
 * enableCreativeHistory, and both creativeHistory and getDebugInfo later read it as array
 * snapshots.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView

import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.StickyBannerPlacement
import com.taltator.addapptr.StickyBannerPlacementListener
import com.taltator.addapptr.internal.module.LimitedQueue
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

internal class StickyBannerPlacementImplementation(
    name: String,
    size: BannerSize,
    context: Context,
) :
    ClassicBannerPlacementAbstract(
        name,
        size,
        context
    ),
    StickyBannerPlacement {
    override var targetingInfo by placementTargeting::keywordTargetingMap
    override var contentTargetingUrl by placementTargeting::contentTargetingUrl
    override var multiContentTargetingUrls by placementTargeting::multiContentTargetingUrls

    override var listener: StickyBannerPlacementListener?
        get() = adDisplayListener as? StickyBannerPlacementListener
        set(listener) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Setting listener $listener for sticky banner placement $realName(reporting name: $reportingName)."
                    )
                )
            }
            adDisplayListener = listener
            // The same object fills the display, have-ad and no-ad slots, so passing null clears all
            // three at once.
            haveAdListener = listener
            noAdListener = listener
        }

    override fun setDefaultImage(image: Bitmap) {
        val imageView = ImageView(applicationContext)
        imageView.setImageBitmap(image)
        placementView?.apply {
            // The default image is added only when the view has no children, so an ad or an
            // earlier default image already attached makes this call do nothing.
            if (childCount == 0) {
                addView(imageView)
            }
        }
    }

    override fun setDefaultImage(resId: Int) {
        val imageView = ImageView(applicationContext)
        imageView.setImageResource(resId)
        placementView?.apply {
            if (childCount == 0) {
                addView(imageView)
            }
        }
    }

    override fun enableCreativeHistory(size: Int) {
        // Only the first call creates the queue; any later call, whatever its size, logs an error
        // and keeps the existing queue and its limit.
        placementHistory?.apply {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(
                        this@StickyBannerPlacementImplementation,
                        "placementHistory already enabled with size " + (placementHistory?.limit ?: 0)
                    )
                )
            }
        } ?: run {
            placementHistory = LimitedQueue(size)
        }
    }

    override val creativeHistory: Array<PlacementHistoryInfo>? get() {
        // Null until history is enabled; otherwise a new array holding the queue's current
        // entries.
        return placementHistory?.toTypedArray()
    }

    override fun getDebugInfo(): PlacementDebugInfo {
        return PlacementDebugInfo(
            placementName = name,
            placementType = "StickyBannerPlacement",
            bannerAutoReloadInterval = bannerReloader.getBannerRefreshInterval() / 1000,
            initialDelay = initialDelay,
            remainingTime = remainingTimeBeforeStartLoading,
            loadedAdsNetworkName = loadedAdNames,
            isAdQualityActive = isAdQualityActive,
            isLoadingNewAd = provider?.isLoading ?: false,
            lastShownAdNetworkName = lastShownAd,
            placementHistory = placementHistory?.toTypedArray(),
        )
    }
}
