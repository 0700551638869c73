/*
 * Adapts Meta Audience Network bidding to the RTB SDK banner protocol. loadSignals gathers a
 * bidder token with the app, placement and platform ids and passes that map to signalsDelegate.
 * After an auction, renderCreative loads the winning bid string into an AdView. The size must be
 * set through setBannerSize before renderCreative is called, or rendering returns early. Each
 * render gets its own listener that forwards events to adDelegate and reads the extraInfo kept
 * from that render for click and impression URLs. unload destroys the view and clears that
 * extraInfo.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.util.Size
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPBannerDelegate
import com.rtb.sdk.protocols.RTBDSPBannerProtocol

internal class MetaBiddingBanner : RTBDSPBannerProtocol,
    MetaBiddingHelper.MetaBiddingAdapterInterface {

    /**
     * Every adDelegate callback carries this name, so the RTB side can tell which bidder sent the
     * event.
     */
    override var bidderName: String = "meta"

    override var appId: String? = null

    override var placementId: String? = null

    override var activity: Activity? = null

    override var adDelegate: RTBDSPBannerDelegate? = null

    override var signalsDelegate: RTBDSPDelegate? = null

    /**
     * Returns the AdView built by renderCreative, or null before rendering and after unload.
     */
    override val bannerView: View?
        get() = adView

    /**
     * Kept from the last renderCreative call so the listener can read its click and impression
     * URLs; unload clears it.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    private var adView: AdView? = null
    /**
     * Set through setBannerSize; renderCreative refuses to render without it, and getBannerSize
     * maps it to a Meta AdSize.
     */
    private var size: Size? = null

    /**
     * Ends with didCollectSignals carrying the map, with didFailToCollectSignals, or with no
     * callback at all when the activity is missing.
     */
    override fun loadSignals() {
        // A missing activity ends the call after a debug log only, so neither signalsDelegate
        // callback fires in this case.
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing activity"))
            }
            return
        }
        // Read the bidder token
        val bidderToken = BidderTokenProvider.getBidderToken(activity)
        // Meta bidding options from the network configuration
        val options =
            AdNetworkConfigurationsHelper.getAdNetworkOptions()?.metaBiddingOptions
        // A missing token, missing Meta bidding options, missing app id or missing placement id
        // all give the same failure callback, so the caller never receives a partial map.
        if (bidderToken == null || options == null || appId == null || placementId == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(Log.ERROR, Logger.formatMessage(MetaBiddingBanner::class.java, "Failed to load signals: bidder token is empty"))
            }
            signalsDelegate?.didFailToCollectSignals(this, "Failed to load signals: bidder token is empty")
            return
        }
        // Signals handed to the bidder as a part of `bidInfo`
        val bidInfo = HashMap<String, String?>().apply {
            // The non-null assertions hold because the check above already returned when appId or
            // placementId was null.
            put(MetaBiddingHelper.Constants.PLACEMENT_ID.value, placementId!!)
            put(MetaBiddingHelper.Constants.APP_ID.value, appId!!)
            put(MetaBiddingHelper.Constants.TOKEN.value, bidderToken)
            put(MetaBiddingHelper.Constants.PLATFORM_ID.value, options.platformId)
            put(MetaBiddingHelper.Constants.VERSION.value, MetaBiddingHelper.getVersion())
            // Test mode is always sent as "0".
            put(MetaBiddingHelper.Constants.TEST_MODE.value, "0")
        }
        signalsDelegate?.didCollectSignals(this, bidInfo)
    }

    /**
     * Each missing precondition returns after a debug log only, so no adDelegate callback fires
     * and adView keeps its previous value.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing activity"))
            }
            return
        }
        if (placementId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing placement id"))
            }
            return
        }
        if (size == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Missing adSize"))
            }
            return
        }
        // Stored before loading starts, so the listener callbacks of this render read this
        // render's URLs.
        this.extraInfo = extraInfo
        // Initializes Audience Network only when isInitialized reports false, so repeated renders
        // skip it.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds.buildInitSettings(activity).initialize()
        }
        // The view is assigned as soon as loadAd is called, so bannerView returns it before
        // onAdLoaded arrives.
        adView = getBannerSize()?.let {
            val metaView = AdView(activity, placementId, it)
            val loadAdConfig = metaView.buildLoadAdConfig()
                .withAdListener(createListener())
                .withBid(creative)
                .build()
            metaView.loadAd(loadAdConfig)
            metaView
        }
    }

    /**
     * pause and resume only log; they never touch adView.
     */
    override fun pause() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "Pausing ad"))
        }
    }

    override fun resume(activity: Activity) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "Resume ad with: $activity"))
        }
    }

    override fun setBannerSize(size: Size) {
        this.size = size
    }

    /**
     * After this call bannerView returns null, and late listener callbacks find no extraInfo, so
     * they fire no click or impression URL.
     */
    override fun unload() {
        adView?.destroy()
        adView = null
        extraInfo = null
    }

    /**
     * Maps the size to one of Meta's fixed sizes where one matches. For example, Size(320, 53) and
     * Size(320, 50) both give BANNER_320_50, while Size(468, 60) falls through to a custom
     * AdSize(468, 60). A null size gives null.
     */
    private fun getBannerSize(): AdSize? {
        return when (size) {
            Size(320, 53), Size(320, 50) -> AdSize.BANNER_320_50
            Size(728, 90) -> AdSize.BANNER_HEIGHT_90
            Size(300, 250) -> AdSize.RECTANGLE_HEIGHT_250
            else -> size?.let { AdSize(it.width, it.height) }
        }
    }

    /**
     * A fresh listener per render; its forwarding callbacks tag each event with bidderName.
     */
    private fun createListener(): AdListener {
        return object : AdListener {
            override fun onError(ad: Ad, error: AdError) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "failed to loadad with error: ${error.errorMessage}"))
                }
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    this@MetaBiddingBanner,
                    error.errorMessage,
                    bidderName
                )
            }

            override fun onAdLoaded(ad: Ad) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(MetaBiddingBanner::class.java, "ad loaded: $ad"))
                }
                adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingBanner, bidderName)
            }

            override fun onAdClicked(ad: Ad) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(MetaBiddingBanner::class.java, "Click on an ad"))
                }
                // The click URL, when the RTB extra info carries one, is handed to GetRequest; the
                // delegate callbacks below run either way.
                extraInfo?.clickUrl?.let { clickUrl ->
                    GetRequest(clickUrl, null, null)
                }
                // Pause is signalled before the click is recorded.
                adDelegate?.dspAdViewDidPauseForAd(this@MetaBiddingBanner, bidderName)
                adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingBanner, bidderName)
            }

            /**
             * An impression only hands the impression URL from extraInfo to GetRequest; adDelegate
             * gets no callback for it.
             */
            override fun onLoggingImpression(ad: Ad) {
                extraInfo?.impressionUrl?.let { impressionUrl ->
                    GetRequest(impressionUrl, null, null)
                }
            }

        }
    }
}
