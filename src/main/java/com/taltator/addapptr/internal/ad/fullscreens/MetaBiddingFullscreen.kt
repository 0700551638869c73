/*
 * Adapts Meta Audience Network interstitials to the RTB SDK's DSP interstitial protocol in two
 * phases. loadSignals gathers a bidder token and the app, placement, platform and version values
 * into an extras map and hands it to signalsDelegate. After the auction, renderCreative loads an
 * InterstitialAd from the winning bid payload and keeps the bid's extra info. The listener from
 * createListener turns Meta callbacks into adDelegate events and requests the click and impression
 * URLs from that extra info. appId, placementId and activity must be set before either phase, and
 * show only works after renderCreative has created the ad.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.BidderTokenProvider
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.taltator.addapptr.MetaBiddingOptions
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class MetaBiddingFullscreen : RTBDSPInterstitialProtocol, MetaBiddingHelper.MetaBiddingAdapterInterface {
    override var signalsDelegate: RTBDSPDelegate? = null
    override var adDelegate: RTBDSPInterstitialDelegate? = null
    override var bidderName: String = "meta"
    override var appId: String? = null
    override var placementId: String? = null
    override var activity: Activity? = null
    /**
     * Created by renderCreative and null until then, so show returns false before any creative has
     * been rendered.
     */
    private var interstitial: InterstitialAd? = null
    /**
     * Extra info of the most recently rendered bid; the listener reads its clickUrl and
     * impressionUrl.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    override fun loadSignals() {
        // The token is fetched only with an activity. A null token, or missing metaBiddingOptions,
        // appId or placementId, all lead to the failure branch below.
        val token = activity?.let { BidderTokenProvider.getBidderToken(it) }
        val metaBiddingOptions: MetaBiddingOptions? = AdNetworkConfigurationsHelper.adNetworkOptions?.metaBiddingOptions
        if (token != null && metaBiddingOptions != null && appId != null && placementId != null) {
            // The token needed an activity, so this is reached only if the activity was cleared
            // since; then neither delegate callback is made.
            if (activity == null) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "Missing activity")
                    Logger.log(Log.DEBUG, msg)
                    return
                }
            } else {
                // Keys come from MetaBiddingHelper.Constants and every value is a string, with
                // test mode fixed at "0".
                val extras = mutableMapOf<String, String>()
                // The properties are mutable vars, so the compiler cannot smart-cast them; the
                // enclosing null check is what the !! relies on.
                extras[MetaBiddingHelper.Constants.PLACEMENT_ID.value] = placementId!!
                extras[MetaBiddingHelper.Constants.APP_ID.value] = appId!!
                extras[MetaBiddingHelper.Constants.TOKEN.value] = token
                extras[MetaBiddingHelper.Constants.PLATFORM_ID.value] = metaBiddingOptions.platformId
                extras[MetaBiddingHelper.Constants.VERSION.value] = MetaBiddingHelper.version
                extras[MetaBiddingHelper.Constants.TEST_MODE.value] = "0"
                signalsDelegate?.didCollectSignals(this, extras)
                return
            }
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "Failed to load signals: bidder token is empty")
                Logger.log(Log.ERROR, msg)
            }
            // The same message is sent whichever of the four required values was missing.
            signalsDelegate?.didFailToCollectSignals(this, "Failed to load signals: bidder token is empty")
        }
    }
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        // Without an activity nothing is loaded and adDelegate is not told.
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "Missing activity")
                Logger.log(Log.DEBUG, msg)
                return
            }
        } else {
            // extraInfo is stored before loading, so the impression and click callbacks of this
            // load use this bid's URLs.
            placementId?.let {
                this@MetaBiddingFullscreen.extraInfo = extraInfo
                // Audience Network is initialized on the first render if nothing has initialized
                // it yet.
                if (!AudienceNetworkAds.isInitialized(this@MetaBiddingFullscreen.activity)) {
                    AudienceNetworkAds
                            .buildInitSettings(this@MetaBiddingFullscreen.activity)
                            .initialize()
                }
                val ad = InterstitialAd(this@MetaBiddingFullscreen.activity, it)
                // The creative string is the bid payload from the auction. The load result arrives
                // through the listener as dspAdViewDidReceiveAd or dspAdViewDidFailToReceiveAd.
                ad.loadAd(
                        ad.buildLoadAdConfig()
                                .withAdListener(createListener())
                                .withBid(creative)
                                .build()
                )
                // The ad is stored right after loadAd is called, before onAdLoaded arrives.
                interstitial = ad
                return
            }
            // Reached only when placementId is null.
            if (Logger.isLoggable(Log.DEBUG)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "Missing placement id")
                Logger.log(Log.DEBUG, msg)
            }
        }
    }
    override fun resume(activity: Activity) { }
    override fun pause() { }
    /**
     * Returns true whenever an ad object exists, without checking whether it has finished loading.
     */
    override fun show(activity: Activity): Boolean {
        interstitial?.let {
            it.show()
            return true
        }
        return false
    }
    override fun unload() {
        // Destroys the Meta ad but leaves the interstitial field set.
        interstitial?.destroy()
    }

    /**
     * Each renderCreative call gets a fresh listener, and every event is forwarded with
     * bidderName.
     */
    private fun createListener(): InterstitialAdListener = object : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad?) {
            if (Logger.isLoggable(Log.DEBUG)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "Will open ad")
                Logger.log(Log.DEBUG, msg)
            }
            // Display is reported to the delegate as a pause for the ad, and dismissal below as
            // the matching resume.
            adDelegate?.dspAdViewDidPauseForAd(this@MetaBiddingFullscreen, bidderName)
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            if (Logger.isLoggable(Log.DEBUG)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "Did close ad")
                Logger.log(Log.DEBUG, msg)
            }
            adDelegate?.dspAdViewDidResumeAfterAd(this@MetaBiddingFullscreen, bidderName)
        }

        override fun onAdClicked(ad: Ad) {
            if (Logger.isLoggable(Log.DEBUG)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "Click on an ad")
                Logger.log(Log.DEBUG, msg)
            }
            // The click URL is requested by constructing a GetRequest; if extraInfo or its
            // clickUrl is null, no request is made.
            extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
            adDelegate?.dspAdViewDidRecordClick(this@MetaBiddingFullscreen, bidderName)
        }

        override fun onLoggingImpression(ad: Ad) {
            // Impressions only request the bid's impression URL; no delegate call is made.
            extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
        }

        override fun onError(ad: Ad, error: AdError) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "failed to loadad with error: ${error.errorMessage}")
                Logger.log(Log.VERBOSE, msg)
            }
            // Any Meta error is reported as a failure to receive the ad, carrying Meta's error
            // message.
            adDelegate?.dspAdViewDidFailToReceiveAd(this@MetaBiddingFullscreen, error.errorMessage, bidderName)
        }

        override fun onAdLoaded(ad: Ad) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                val msg = Logger.formatMessage(MetaBiddingFullscreen::class.java, "ad loaded: $ad")
                Logger.log(Log.VERBOSE, msg)
            }
            adDelegate?.dspAdViewDidReceiveAd(this@MetaBiddingFullscreen, bidderName)
        }
    }
}
