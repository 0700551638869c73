/*
 * Declares what a rewarded-video placement offers its caller. Listeners are attached, reload or
 * auto-reload loads an ad, and hasAd together with isFrequencyCapReached lets the caller decide
 * whether calling show makes sense. getAdInfo exposes details of the current ad or null.
 * Content-targeting URLs and key-value targeting info are stored per placement for use in its
 * requests.
 */
package com.taltator.addapptr

/**
 * Extends Placement, so these members come on top of those Placement already requires.
 */
interface RewardedVideoPlacement : Placement {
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
     * Checks if the frequency cap of the placement has been reached
     */
    fun isFrequencyCapReached(): Boolean

    /**
     * Takes no interval, unlike the banner placement's overload that accepts seconds.
     */
    fun startAutoReload()

    /**
     * Counterpart of startAutoReload; stops automatic loading without discarding the settings
     * shown here.
     */
    fun stopAutoReload()

    /**
     * Returns a Boolean; checking hasAd and isFrequencyCapReached first tells whether an ad is
     * there to show.
     */
    fun show(): Boolean

    /**
     * Manual load, usable while auto-reload is stopped.
     */
    fun reload(): Boolean

    /**
     * Listens for ad reloads and displays related events.
     * You should set this listener before you call [reload].
     */
    var listener: RewardedVideoPlacementListener?
    /**
     * Ad Info Getter for rewarded video
     */
    val adInfo: AdInfo?

    /**
     * Set Content Targeting Urls
     * @param contentTargetingUrls List of content urls to send to server for seek contextually relevant ads
     */
    fun setMultiContentTargetingUrls(contentTargetingUrls: List<String>?)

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
     * @param targetingInfo The values with this key should be in format: "KEY"="VALUE". Key and value are defined by you for your convenience.  AATKit only passes this
     * information as key-value pair to ad server.
     */
    fun setTargetingInfo(targetingInfo: Map<String, List<String>>?)

    /**
     * Get the custom dynamic keywords sent with requests
     * @return custom dynamic keywords
     */
    fun getTargetingInfo(): Map<String, List<String>>

    /**
     * Server-side verification data handed to each rewarded ad before it loads; ads loaded
     * earlier keep what they had.
     */
    fun setRewardedAdSSVInfo(info: RewardedAdSSVInfo?)
}
