/*
 * Multi-size banner placement: each banner its rules bring is handed to the listener in a new
 * BannerPlacementLayout of the banner's own size (the rule's banner size, or the network's custom
 * size), which the app adds to its layout.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.view.Gravity
import com.taltator.addapptr.AdInfo
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MultiSizeBannerPlacement
import com.taltator.addapptr.MultiSizeBannerPlacementListener
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.LimitedQueue
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * Hands BannerSize.MultipleSizes to the base as the placement size; present() falls back to that
 * same value when neither the rule nor the network gives a size.
 */
internal class MultiSizeBannerPlacementImplementation(name: String, context: Context) :
    ClassicBannerPlacementAbstract(name, BannerSize.MultipleSizes, context), MultiSizeBannerPlacement {

    override var listener: MultiSizeBannerPlacementListener?
        get() = adDisplayListener as? MultiSizeBannerPlacementListener
        set(value) {
            // One object fills the display slot (pause and resume around an ad) and the no-ad
            // slot. haveAdListener is left as it was, and a banner reaches this listener only
            // through onHaveAdWithBannerView in present().
            adDisplayListener = value
            noAdListener = value
        }

    override fun present(ad: BannerAd) {
        val size = ad.config.bannerSize ?: BannerSize.MultipleSizes
        val custom = ad.getCustomSize()
        // A custom size from the network wins for both width and height; otherwise the rule's
        // banner size, then MultipleSizes, gives them. The last argument is true only when a
        // custom size exists and says its dimensions are in pixels; without a custom size it is
        // false.
        val layout = BannerPlacementLayout(
            custom?.width ?: size.width, custom?.height ?: size.height, Gravity.CENTER, applicationContext,
            custom?.areDimensionsInPixels() == true
        )
        // Price info is attached before the listener gets the layout; it is null when the network
        // reported no price.
        layout.adInfo = AdInfo(ad.AATKitPriceInfo)
        layout.presentAd(ad)
        // With no listener set, the layout is still built and the ad presented, but nobody
        // receives the layout.
        listener?.onHaveAdWithBannerView(this, layout)
    }

    override fun enableCreativeHistory(size: Int) {
        // Only the first call creates the queue; later calls keep the first capacity, whatever
        // size they pass.
        if (placementHistory == null) placementHistory = LimitedQueue(size)
    }

    /**
     * An empty array while history was never enabled.
     */
    override fun getCreativeHistory() = placementHistory?.toTypedArray() ?: emptyArray()

    override fun setMultiContentTargetingUrls(contentTargetingUrls: List<String>) {
        placementTargeting.multiContentTargetingUrls = contentTargetingUrls
    }

    /**
     * The setters store values as given; the getters turn a missing list or map into an empty one,
     * while a missing content URL stays null.
     */
    override fun getMultiContentTargetingUrls() = placementTargeting.multiContentTargetingUrls ?: emptyList()

    override fun setContentTargetingUrl(contentTargetingUrl: String?) {
        placementTargeting.contentTargetingUrl = contentTargetingUrl
    }

    override fun getContentTargetingUrl() = placementTargeting.contentTargetingUrl

    override fun setTargetingInfo(targetingInfo: Map<String, List<String>>) {
        placementTargeting.keywordTargetingMap = targetingInfo
    }

    override fun getTargetingInfo() = placementTargeting.keywordTargetingMap ?: emptyMap()

    override fun getDebugInfo() = PlacementDebugInfo(
        placementName = name,
        placementType = "MultiSizeBannerPlacement",
        bannerAutoReloadInterval = bannerReloader.getBannerRefreshInterval() / 1000,
        initialDelay = initialDelay,
        remainingTime = remainingTimeBeforeStartLoading,
        loadedAdsNetworkName = loadedAdNames,
        isLoadingNewAd = provider?.isLoading ?: false,
        isAdQualityActive = isAdQualityActive,
        lastShownAdNetworkName = lastShownAd,
        placementHistory = placementHistory?.toTypedArray()
    )
}
