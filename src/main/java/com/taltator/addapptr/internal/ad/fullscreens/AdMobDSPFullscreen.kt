/*
 * Serves AdMob interstitials as a DSP bidder in two phases driven by an RTB SDK. First,
 * loadSignals turns the preset activity, adID and requestId into AdMob query info and hands a
 * signal map to signalsDelegate. Later, renderCreative loads an InterstitialAd from the winning
 * creative string and reports the result to adDelegate. The loaded ad carries a full-screen
 * callback that forwards show, dismiss and click events to adDelegate and uses the stored
 * RTBBidderExtraInfo for click and impression URLs. show works only after a successful load, and
 * unload clears the ad, its callback and the extra info.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol

class AdMobDSPFullscreen: RTBDSPInterstitialProtocol, AdMobDSPHelper.AdMobDSPAdapterInterface {

    // Bidder Name
    override var bidderName: String = "Admob"

    // Ad interface attrs.
    private var interstitialAd: InterstitialAd? = null
    /**
     * Taken from renderCreative and read by the click and impression callbacks; unload resets it
     * to null.
     */
    private var extraInfo: RTBBidderExtraInfo? = null
    /**
     * These three are assigned by the caller before any load; nothing in this class sets them.
     */
    override var activity: Activity? = null
    override var adID: String? = null
    override var requestId: String? = null

    // Ad interface delegates
    override var signalsDelegate: RTBDSPDelegate? = null
    /**
     * Receives every outcome after renderCreative (load success or failure, click, show and
     * dismiss), each tagged with bidderName.
     */
    override var adDelegate: RTBDSPInterstitialDelegate? = null

    /**
     * Each missing prerequisite only logs at debug level and returns, so signalsDelegate then
     * receives no callback at all.
     */
    override fun loadSignals() {
        if (adID == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this::class.java, "Missing adID"))
            }
            return
        }
        if (requestId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this::class.java, "Missing requestId"))
            }
            return
        }
        if (activity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this::class.java, "Missing activity"))
            }
            return
        }
        val requestBuilder = AdRequest.Builder().setRequestAgent("gravite")

        // Create extra attrs used on calling signals
        val bundle = Bundle().also {
            it.putString("placement_req_id", requestId.toString())
            it.putString("query_info_type", "requester_type_2")
            it.putBoolean("is_hybrid_setup", true)
        }
        // The bundle goes to the AdMob adapter as network extras, tying the generated query info
        // to this placement request through requestId.
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)

        // A local copy is needed because a mutable property cannot be smart-cast to non-null after
        // the check above.
        val currentActivity = activity ?: return
        QueryInfo.generate(
            currentActivity,
            AdFormat.INTERSTITIAL,
            requestBuilder.build(),
            adID!!,
            object : QueryInfoGenerationCallback() {
                override fun onFailure(error: String) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(Log.ERROR, Logger.formatMessage(this@AdMobDSPFullscreen::class.java, "Failed to get signals with error: $error"))
                    }
                    signalsDelegate?.didFailToCollectSignals(protocol = this@AdMobDSPFullscreen, error = error)
                }
                override fun onSuccess(queryInfo: QueryInfo) {
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.log(Log.DEBUG, Logger.formatMessage(this@AdMobDSPFullscreen::class.java, "Got signals: $queryInfo"))
                    }
                    // The map holds five entries: the query string, the ad ID, a hybrid flag of
                    // "1", the helper's version and the request ID. adID and requestId are read
                    // when this callback runs, not when generate was called.
                    val signals = HashMap<String, String>()
                    signals[AdMobDSPHelper.Constants.SIGNAL.value] = queryInfo.query
                    signals[AdMobDSPHelper.Constants.AD_ID.value] = adID!!
                    signals[AdMobDSPHelper.Constants.ID_HYBRID.value] = "1"
                    signals[AdMobDSPHelper.Constants.VERSION.value] = AdMobDSPHelper.version
                    signals[AdMobDSPHelper.Constants.REQUEST_ID.value] = requestId!!


                    signalsDelegate?.didCollectSignals(protocol = this@AdMobDSPFullscreen, signals = signals)
                }
            }
        )

    }


    /**
     * activity and adID are copied into locals so the checks and the later load see the same
     * values. If either is missing, the method returns without calling adDelegate; requestId is
     * not used here.
     */
    override fun renderCreative(creative: String, extraInfo: RTBBidderExtraInfo) {
        val currentActivity = activity
        val adUnitId = adID
        if (adUnitId == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this::class.java, "Missing adID"))
            }
            return
        }
        if (currentActivity == null) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.log(Log.DEBUG, Logger.formatMessage(this::class.java, "Missing activity"))
            }
            return
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(this::class.java, "Will request ad with adString: $creative"))
        }

        // Stored before loading so the click and impression callbacks of the resulting ad can
        // reach its URLs.
        this.extraInfo = extraInfo
        val requestBuilder = AdRequest.Builder().setAdString(creative)
        // The load is posted to the UI thread and uses the application context rather than the
        // activity.
        currentActivity.runOnUiThread {
            InterstitialAd.load(
                currentActivity.applicationContext,
                adUnitId,
                requestBuilder.build(),
                createInterstitialAdLoadCallback()
            )
        }
    }

    /**
     * Pause and resume only log; no ad state changes.
     */
    override fun pause() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(AdMobDSPFullscreen::class.java, "Pausing ad"))
        }
    }

    override fun resume(activity: Activity) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(AdMobDSPFullscreen::class.java, "Resuming ad with: $activity"))
        }
    }

    /**
     * Returns false while no ad is stored, that is before onAdLoaded or after unload. True only
     * means show was called; whether the ad appeared is reported through the full-screen callback.
     */
    override fun show(activity: Activity): Boolean {
         return interstitialAd?.let {
         it.show(activity)
            true
        } ?: false

    }

    /**
     * The callback is detached first, so an ad object still held elsewhere no longer delivers
     * events to this adapter.
     */
    override fun unload() {
        interstitialAd?.apply {
            this.fullScreenContentCallback = null
        }
        this.extraInfo = null
        this.interstitialAd = null
    }

    private fun createInterstitialAdLoadCallback(): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {

            /**
             * Only the error message and bidder name are forwarded, and no ad is stored.
             */
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(AdMobDSPFullscreen::class.java, "failed to load ad with error: ${error.message}"))
                }
                adDelegate?.dspAdViewDidFailToReceiveAd(
                    protocol = this@AdMobDSPFullscreen,
                    error = error.message,
                    bidder = bidderName
                )
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                super.onAdLoaded(ad)
                // The ad is stored and given its content callback before the delegate is told, so
                // a show triggered from dspAdViewDidReceiveAd finds a ready ad.
                interstitialAd = ad
                interstitialAd?.fullScreenContentCallback = createFullScreenContentCallback()
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(this@AdMobDSPFullscreen::class.java, "ad loaded $ad"))
                }
                adDelegate?.dspAdViewDidReceiveAd(this@AdMobDSPFullscreen, bidder = bidderName)
            }
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {

            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(AdMobDSPFullscreen::class.java, "Click on an ad"))
                }
                // The GetRequest is built only when extra info with a click URL exists, and this
                // happens before the delegate hears of the click.
                this@AdMobDSPFullscreen.extraInfo?.clickUrl?.let { GetRequest(it, null, null) }
                adDelegate?.dspAdViewDidRecordClick(protocol = this@AdMobDSPFullscreen, bidder = bidderName)
            }

            override fun onAdDismissedFullScreenContent() {
                //  Called when ad is dismissed.
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(AdMobDSPFullscreen::class.java, "Did close ad"))
                }
                // Dismissal maps to the delegate's resume event, pairing with the pause event sent
                // when the ad was shown.
                adDelegate?.dspAdViewDidResumeAfterAd(protocol = this@AdMobDSPFullscreen, bidder = bidderName)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show; the delegate hears it as the end of the ad.
                adDelegate?.dspAdViewDidResumeAfterAd(protocol = this@AdMobDSPFullscreen, bidder = bidderName)
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                this@AdMobDSPFullscreen.extraInfo?.impressionUrl?.let { GetRequest(it, null, null) }
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.log(Log.DEBUG, Logger.formatMessage(AdMobDSPFullscreen::class.java, "Will open ad"))
                }
                adDelegate?.dspAdViewDidPauseForAd(protocol = this@AdMobDSPFullscreen, bidder = bidderName)
            }
        }
    }

}
