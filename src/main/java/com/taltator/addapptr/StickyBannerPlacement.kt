package com.taltator.addapptr

import android.graphics.Bitmap
import android.view.View

import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 *
 * A placement type that provides a simple way to display Sticky Banner ads.
 *
 * It is typically used with help of a listener. You first need to register the listener that will provide the callbacks
 * (see [StickyBannerPlacementListener]). Then you can call [StickyBannerPlacement.reload] to load the ad.
 *
 *
 * You obtain the view for the placement using [StickyBannerPlacement.placementView].
 *
 * @see StickyBannerPlacementListener
 *
 * @see AutoLoadBannerPlacement
 */
@Deprecated(message = "Use the AutoLoadBannerPlacement instead.")
interface StickyBannerPlacement : Placement {
    /**
     *
     * Returns a view, that can be added to the view hierarchy in your project.
     *
     * @return View of this placement
     */
    val placementView: View

    /**
     *
     * Returns `true`, when this Sticky Banner Placement has at least one ad.
     *
     */
    fun hasAd(): Boolean

    /**
     * Sets statistics listener.
     * @param statisticsListener Statistics listener to be set
     * @see AATKit.StatisticsListener
     */
    var statisticsListener: AATKit.StatisticsListener?

    /**
     * Sets impression listener.
     * @param impressionListener Impression listener to be set
     * @see ImpressionListener
     */
    var impressionListener: ImpressionListener?

    /**
     *
     * Requests a new ad for this [StickyBannerPlacement].
     *
     * @return If an ad was requested
     */
    fun reload(): Boolean

    /**
     *
     * Requests a new ad for this [StickyBannerPlacement].
     *
     * When a [StickyBannerPlacementListener] is set, one of [HaveAdListener.onHaveAd],
     * [NoAdListener.onNoAd] callbacks will happen on the registered [StickyBannerPlacementListener].
     *
     * @param force Force a new request
     *
     * @return If an ad was requested
     */
    fun reload(force: Boolean = false): Boolean


    /**
     *
     * Sets the content targeting URL for this [StickyBannerPlacement].
     *
     * @param contentTargetingUrl Content targeting URL to be used
     */
    var contentTargetingUrl: String?

    /**
     *
     * Sets the multiple content targeting URLs for this [StickyBannerPlacement].
     *
     * @param multiContentTargetingUrls List of content targeting URLs
     */
    var multiContentTargetingUrls: List<String>?

    /**
     *
     * Sets targeting info to this [StickyBannerPlacement].
     *
     * @param targetingInfo Targeting info
     */
    var targetingInfo: Map<String, List<String>>?

    /**
     * Starts automatic ad reloading.
     *
     */
    fun startAutoReload()

    /**
     * Stops automatic ad reloading.
     */
    fun stopAutoReload()

    /**
     * Sets the auto reloading interval.
     *
     * @param seconds Autoreload interval in seconds
     */
    fun setAutoreloadInterval(seconds: Int)

    /**
     * Starts automatic ad reloading.
     *
     * @param seconds Autoreload interval in seconds
     */
    fun startAutoReload(seconds: Int)

    /**
     *
     * Enables the remembering of [creativeHistory].
     *
     * @param size Size of the creative history
     */
    fun enableCreativeHistory(size: Int)

    /**
     *
     * Retrieves the information about the creative history for this [StickyBannerPlacement].
     *
     * @return The applied history information
     */
    val creativeHistory: Array<PlacementHistoryInfo>?

    /**
     * The [CollapsibleBannerOptions] to use with this [StickyBannerPlacement].
     */
    var collapsibleBannerOptions: CollapsibleBannerOptions?

    /**
     * Sets the default image to use instead of the real ad when no ad is loaded.
     *
     * @param resId Resource id of the default image
     */
    fun setDefaultImage(resId: Int)

    /**
     * Sets the default image to use instead of the real ad when no ad is loaded.
     *
     * @param image Default image to be used in case no actual ad is loaded
     */
    fun setDefaultImage(image: Bitmap)

    /**
     * Sets the alignment of the content inside [placementView].
     *
     * @param gravity New alignment to be used
     */
    fun setContentGravity(gravity: Int)

    /**
     * Sets [StickyBannerPlacementListener] to this listener. Registered listener will be notified
     * about certain behavior of this placement.
     */
    var listener: StickyBannerPlacementListener?
}
