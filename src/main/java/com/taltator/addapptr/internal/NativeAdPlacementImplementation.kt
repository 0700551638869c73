/*
 * A placement of native ads: each reload runs one mediation cycle, loaded ads wait until the app
 * takes them with getNativeAd(), and the app lays them out itself.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdType
import com.taltator.addapptr.NativeAdPlacement
import com.taltator.addapptr.NativePlacementListener
import com.taltator.addapptr.ad.NativeAdData
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * Built with no size, so type reads "NATIVE" (the ad type's name), with useGlobalTargeting true
 * and muteVideoAds false.
 */
internal class NativeAdPlacementImplementation(name: String) :
    PlacementImplementation(name, AdType.NATIVE, null, true, false), NativeAdPlacement {

    private val frequencyCapHandler = FrequencyCapHandler(name)
    /**
     * Ads loaded and not yet taken, oldest first, because handleAdLoad appends.
     */
    private val loadedAds = mutableListOf<NativeAd>()
    /**
     * Ads given to the app; debug info lists those attached to a layout.
     */
    private val handedOutAds = mutableListOf<NativeAd>()

    override var listener: NativePlacementListener?
        get() = adDisplayListener as? NativePlacementListener
        set(value) {
            Logger.v(this) { "Setting listener $value for native placement $realName" }
            adDisplayListener = value
            haveAdListener = value
            noAdListener = value
        }

    /**
     * Ready alone is not enough: an expired ad does not count.
     */
    override fun hasAd(): Boolean = loadedAds.any { it.isReady && !it.isExpired }

    /**
     * Hands out the oldest ready ad, once; null when none is ready.
     */
    override fun getNativeAd(): NativeAdData? {
        // Expired ads are dropped first, so a ready but expired ad earlier in the list is never
        // handed out.
        loadedAds.removeAll { it.isExpired }
        val ad = loadedAds.firstOrNull { it.isReady } ?: return null
        loadedAds.remove(ad)
        handedOutAds.add(ad)
        return ad
    }

    override fun isFrequencyCapReached(): Boolean = frequencyCapHandler.isCapReached()

    /**
     * The provider loads one ad at a time, so the count is only ever 0 or 1.
     */
    override fun getNumberOfCurrentlyLoadingNativeAds(): Int = if (provider?.isLoading == true) 1 else 0

    /**
     * Not forced: a load already running is kept, and this returns false.
     */
    override fun reload(): Boolean = reload(false)

    override fun countAdSpace() {
        reportAdSpace()
    }

    override fun handleAdLoad(ad: Ad) {
        // Queued before super takes the ad and calls onHaveAd, so the app can take it from within
        // that callback once it is ready; a non-native ad fails the cast.
        loadedAds.add(ad as NativeAd)
        super.handleAdLoad(ad)
    }

    override fun onAdShown(ad: Ad) {
        // Counted for the frequency cap before the base counts stats and tells the impression
        // listener.
        frequencyCapHandler.countImpression()
        super.onAdShown(ad)
    }

    override fun setMultiContentTargetingUrls(urls: List<String>) {
        // The setters store into placementTargeting, which the base's targeting manager reads on
        // each load; since global targeting is on, every load carries targeting even when all
        // three values stay null.
        placementTargeting.multiContentTargetingUrls = urls
    }

    override fun getMultiContentTargetingUrls(): List<String> = placementTargeting.multiContentTargetingUrls ?: emptyList()

    override fun setContentTargetingUrl(url: String?) {
        placementTargeting.contentTargetingUrl = url
    }

    override fun getContentTargetingUrl(): String? = placementTargeting.contentTargetingUrl

    override fun setTargetingInfo(targetingInfo: Map<String, List<String>>) {
        placementTargeting.keywordTargetingMap = targetingInfo
    }

    override fun getTargetingInfo(): Map<String, List<String>> = placementTargeting.keywordTargetingMap ?: emptyMap()

    override fun getDebugInfo() = PlacementDebugInfo(
        placementName = name,
        placementType = "NativeAdPlacement",
        activeFrequencyCapping = frequencyCapHandler.debugInfo,
        initialDelay = initialDelay,
        remainingTime = remainingTimeBeforeStartLoading,
        loadedAdsNetworkName = loadedAdNames,
        isLoadingNewAd = provider?.isLoading ?: false,
        isAdQualityActive = isAdQualityActive,
        lastShownAdNetworkName = lastShownAd,
        adsAttachedToLayout = handedOutAds.filter { it.attachedLayout != null }
    )
}
