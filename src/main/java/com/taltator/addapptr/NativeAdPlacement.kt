/*
 * Declares what a native-ad placement offers its caller. Listeners are attached, reload starts a
 * load, and hasAd tells whether getNativeAd can hand out loaded data. isFrequencyCapReached and
 * the count of loaders still in progress let the caller judge whether more ads may arrive.
 * Content-targeting URLs and key-value targeting info are set and read back per placement for use
 * in its requests.
 */
package com.taltator.addapptr

import com.taltator.addapptr.ad.NativeAdData

/**
 * Extends Placement, so the members declared here come on top of those Placement already requires.
 */
interface NativeAdPlacement : Placement {

    /**
     * Listens for ad reloads and displays related events.
     * You should set this listener before you call [reload].
     */
    var listener: NativePlacementListener?

    /**
     * Set a listener where you can receive statistics about ad traffic.
     * @return the listener assigned or null if no listener
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Listener for impressions events
     */
    var impressionListener: ImpressionListener?

    /**
     * Checks if the placement has any ready ad loaded
     * @return true if ad's ready, false otherwise
     */
    fun hasAd(): Boolean

    /**
     * Nullable, so callers must handle the case where no native ad data is available even after a
     * load was started.
     */
    fun getNativeAd(): NativeAdData?

    fun isFrequencyCapReached(): Boolean

    /**
     * Number of currently active Ad loaders that will setup a NativeAdData to be returned
     * @return The number of currently active ad loaders
     */
    fun getNumberOfCurrentlyLoadingNativeAds(): Int

    fun reload(): Boolean

    fun countAdSpace()

    /**
     * Set Content Targeting Urls
     * @param urls List of content urls to send to server for seek contextually relevant ads
     */
    fun setMultiContentTargetingUrls(urls: List<String>)

    /**
     * Get Content Targeting Urls
     */
    fun getMultiContentTargetingUrls(): List<String>

    /**
     * Set Content Targeting Url
     * @param url URL string to send to server for contextually relevant ads
     */
    fun setContentTargetingUrl(url: String?)

    /**
     * Get Content Targeting Url
     */
    fun getContentTargetingUrl(): String?

    /**
     * Set custom dynamic keywords to send with requests
     * Optional — Add your targeting information for this placement
     * @param targetingInfo The values with this key should be in format: "KEY"="VALUE". Key and value are defined by you for your convenience.  AATKit only passes this
     * information as key-value pair to ad server.
     */
    fun setTargetingInfo(targetingInfo: Map<String, List<String>>)

    /**
     * Get the custom dynamic keywords sent with requests
     * @return custom dynamic keywords
     */
    fun getTargetingInfo(): Map<String, List<String>>


}
