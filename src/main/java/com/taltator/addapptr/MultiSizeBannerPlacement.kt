package com.taltator.addapptr

import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * Use the [AutoLoadMultiSizeBannerPlacement] instead.
 *
 * @see [AutoLoadMultiSizeBannerPlacement]
 */
@Deprecated("Use the AutoLoadMultiSizeBannerPlacement instead.")
interface MultiSizeBannerPlacement : Placement {
    /**
     * Listens for ad loads and displays related events.
     * You should set this listener before you call [reload].
     * In 'onHaveAdWithBannerView' you should use the provided 'bannerView' as a place to attach it to the view hierarchy.
     */
    var listener: MultiSizeBannerPlacementListener?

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
     * Begins ad fetch
     * @return true if fetch initiated, false if there is already fetching process in progress
     */
    fun reload(): Boolean

    /**
     * Begins ad fetch. Depending on the 'force' param there will be different response in case
     * ad fetch is already in progress at the moment.
     * @param force If 'force' is false, then the method will return true if the ad load was started. If it was already in progress at the moment, the method will return false.
     * If 'force' is true, then the method will always return true and an ad will be fetched. If the ad load was in progress before, it will be cancelled.
     * @return true if fetch initiated, false otherwise
     */
    fun reload(force: Boolean): Boolean

    /**
     * Resumes placement with interval auto reload using default interval
     */
    fun startAutoReload()

    /**
     * Resumes placement with interval auto reload and specified interval param value
     */
    fun startAutoReload(seconds: Int)

    /**
     * Pauses automatic reloading
     */
    fun stopAutoReload()

    /**
     * Sets reload interval just like startAutoReload()
     */
    fun setAutoreloadInterval(seconds: Int)

    /**
     * Keeps the last [size] shown creatives in the creative history.
     *
     * @param size number of creatives to keep
     */
    fun enableCreativeHistory(size: Int)

    /**
     * Returns the recorded creative history
     *
     * @return creatives recorded during current app session
     */
    fun getCreativeHistory(): Array<PlacementHistoryInfo>

    /**
     * Setting this property enables the collapsible banner feature
     */
    var collapsibleBannerOptions: CollapsibleBannerOptions?
    /**
     * Set Content Targeting Urls
     * @param contentTargetingUrls List of content urls to send to server for seek contextually relevant ads
     */
    fun setMultiContentTargetingUrls(contentTargetingUrls: List<String>)

    /**
     * Get Content Targeting Urls
     */
    fun getMultiContentTargetingUrls(): List<String>

    /**
     * Set Content Targeting Url
     * @param contentTargetingUrl URL string to send to server for contextually relevant ads
     */
    fun setContentTargetingUrl(contentTargetingUrl: String?)

    /**
     * Get Content Targeting Url
     */
    fun getContentTargetingUrl(): String?

    /**
     * Set custom dynamic keywords to send with requests
     * Optional — Add your targeting information for this placement
     * @param targetingInfo targeting information as key-value pairs
     */
    fun setTargetingInfo(targetingInfo: Map<String, List<String>>)

    /**
     * Get the custom dynamic keywords sent with requests
     * @return custom dynamic keywords
     */
    fun getTargetingInfo(): Map<String, List<String>>
}
