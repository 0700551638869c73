/*
 * Loads and shows Google Ad Manager fullscreen ads: either an interstitial or an app open ad,
 * picked by a format prefix in the ad id. loadInternal configures MobileAds globally, builds one
 * request and starts a single load. For interstitials with a Prebid ad unit in the config, that
 * load waits until Prebid demand arrives or a 3.5 s timer fires. The load callbacks store the ad
 * in a field, attach the shared content callback and notify the listener. showInternal then shows
 * whichever field is set, and unloadInternal clears both.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.ad.networkhelpers.PrebidHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer
import org.prebid.mobile.InterstitialAdUnit

internal class DFPFullscreen : FullscreenAd() {

    /**
     * Set only by the interstitial load callback; when non-null it takes precedence over appOpenAd
     * in showInternal and getAdditionalInfo.
     */
    private var interstitialAd: AdManagerInterstitialAd? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Wall-clock milliseconds of the app open load, checked against the four-hour window in
     * tryToShowAppOpenAd; reset to zero on unload.
     */
    private var timeWhenLoadedAppOpenAds: Long = 0

    /**
     * Replaced on every Prebid request, so any previous timer is stopped first.
     */
    private var prebidTimeout: Timer? = null
    /**
     * Shared by the timer and the Prebid callback so that only the first of them to finish starts
     * the Ad Manager load.
     */
    private var prebidRequestStatus = PrebidHelper.PrebidRequestStatus.IDLE

    /**
     * The interstitial is tried first; the result is false when neither ad is loaded or the app
     * open ad has expired.
     */
    public override fun showInternal(): Boolean {
        interstitialAd?.let {
            it.show(activity)
            return true
        }

        // A null result means no app open ad was shown, so control falls through to false.
        tryToShowAppOpenAd()?.let {
            return it
        }

        return false
    }

    // App open ads are only shown within four hours after loading
    private fun tryToShowAppOpenAd(): Boolean? {
        // Example: an ad loaded at time t and shown at t + 3 h 59 min passes (14,340,000 <
        // 14,400,000 ms), but at t + 4 h it is refused and the method returns null rather than
        // false.
        appOpenAd?.let {
            val now = System.currentTimeMillis()
            if (now - timeWhenLoadedAppOpenAds < 4 * ONE_HOUR) {
                it.show(activity)
                return true
            }
        }
        return null
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // The key is split on ':' into format and unit id, so "AppOpen:/1234/unit" gives format
        // AppOpen and unit /1234/unit. A key without a colon is treated as a Fullscreen unit, and
        // parts after the second are ignored.
        val adUnitIdAndFormat = DFPHelper.addChildAccountIdToKey(adId).split(":").toTypedArray()

        var adFormatKey: String
        var adUnitId: String

        if (adUnitIdAndFormat.size >= 2) {
            adFormatKey = adUnitIdAndFormat[0]
            adUnitId = adUnitIdAndFormat[1]
        } else {
            adUnitId = adUnitIdAndFormat[0]
            adFormatKey = "Fullscreen"
        }

        // Muting and child-directed tagging are set on the global MobileAds configuration before
        // the request is built, so each load uses the current values.
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)

        val requestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForChildDirectedTreatment(if (ChildNetworkStopList.isChildDirected) {
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE } else {
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE })
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        val adRequest = DFPHelper.getAdRequest(targetingInformation)

        // "Fullscreen" matches case-insensitively but "AppOpen" must match exactly. Any other
        // format fails the load synchronously and returns false.
        if (adFormatKey.equals("Fullscreen", ignoreCase = true)) {
            // When the extra info yields a Prebid ad unit, the Ad Manager load is deferred until
            // Prebid has had a chance to add its demand to adRequest.
            val prebidAdUnitId = PrebidHelper.initAndExtractAdUnit(activity.applicationContext, config.extraInfo)

            if (prebidAdUnitId != null) {
                requestAdFromPrebid(adRequest, prebidAdUnitId, adUnitId, activity)
            } else {
                AdManagerInterstitialAd.load(activity.applicationContext, adUnitId, adRequest, createAdManagerInterstitialAdLoadCallback())
            }
        } else if (adFormatKey == "AppOpen") {
            AppOpenAd.load(this.activity, adUnitId, adRequest, createAppOpenAdLoadCallback())
        } else {
            Logger.w(javaClass, "Wrong ad format provided for DFP fullscreen. Check your network key configuration.")
            notifyListenerThatAdFailedToLoad("Wrong ad format provided for DFP fullscreen.")
            return false
        }
        return true
    }

    private fun requestAdFromPrebid(
        adRequest: AdManagerAdRequest,
        prebidAdUnitId: String,
        adUnitId: String,
        activity: Activity
    ) {
        prebidTimeout?.stop()
        // Race example: if Prebid answers after 2 s, the status becomes RESPONDED and the timer is
        // destroyed. If the timer fires first at 3.5 s, the status becomes TIMEOUT, the load runs
        // without bids and the late answer is dropped. Each status check stops the second finisher
        // from starting another load.
        prebidTimeout = Timer(3500L, {
            if (prebidRequestStatus != PrebidHelper.PrebidRequestStatus.RESPONDED) {
                Logger.v(this, "Prebid request timed out.")
                prebidRequestStatus = PrebidHelper.PrebidRequestStatus.TIMEOUT
                AdManagerInterstitialAd.load(
                    activity.applicationContext,
                    adUnitId,
                    adRequest,
                    createAdManagerInterstitialAdLoadCallback()
                )
            }
        }, false, false)
        prebidTimeout?.start()
        prebidRequestStatus = PrebidHelper.PrebidRequestStatus.REQUESTED
        // fetchDemand gets the same adRequest that the later Ad Manager load uses, so any bid
        // targeting it adds travels with that request.
        InterstitialAdUnit(prebidAdUnitId).fetchDemand(adRequest) { resultCode ->
            Logger.v(javaClass, "Prebid result code: $resultCode")
            prebidTimeout?.destroy()
            if (prebidRequestStatus == PrebidHelper.PrebidRequestStatus.TIMEOUT) {
                Logger.v(this, "Got prebid response for timed out request")
                return@fetchDemand
            }
            prebidRequestStatus = PrebidHelper.PrebidRequestStatus.RESPONDED
            AdManagerInterstitialAd.load(
                activity.applicationContext,
                adUnitId,
                adRequest,
                createAdManagerInterstitialAdLoadCallback()
            )
        }
    }

    /**
     * Callbacks are detached before the references are dropped, so late dismiss or click events
     * from an unloaded ad never reach the listener.
     */
    public override fun unloadInternal() {
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null

        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        timeWhenLoadedAppOpenAds = 0
    }

    private fun createAdManagerInterstitialAdLoadCallback() =
        object : AdManagerInterstitialAdLoadCallback() {
            // The ad is stored and given its content callback before the listener hears of the
            // load, so a show triggered from that notification finds it ready.
            override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                super.onAdLoaded(ad)
                interstitialAd = ad
                interstitialAd?.fullScreenContentCallback = createFullScreenContentCallback()
                notifyListenerThatAdWasLoaded()
                // Each paid event is forwarded as a network impression, using valueMicros divided
                // by 1000, the event's currency and the precision mapped by GoogleHelper.
                interstitialAd?.setOnPaidEventListener {
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            revenueUSD = it.valueMicros.toDouble() / 1000.0,
                            currency = it.currencyCode,
                            precision = GoogleHelper.aatKitPrecisionFrom(it.precisionType)
                        )
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }

    private fun createAppOpenAdLoadCallback() =
        object : AppOpenAd.AppOpenAdLoadCallback() {
            // Same order as the interstitial path; it also records the load time that gates
            // showing.
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                this@DFPFullscreen.appOpenAd = appOpenAd
                this@DFPFullscreen.appOpenAd?.fullScreenContentCallback = createFullScreenContentCallback()
                this@DFPFullscreen.timeWhenLoadedAppOpenAds = System.currentTimeMillis()
                notifyListenerThatAdWasLoaded()
                this@DFPFullscreen.appOpenAd?.setOnPaidEventListener {
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(
                            revenueUSD = it.valueMicros.toDouble() / 1000.0,
                            currency = it.currencyCode,
                            precision = GoogleHelper.aatKitPrecisionFrom(it.precisionType)
                        )
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                notifyListenerThatAdFailedToLoad(loadAdError.message)
                super.onAdFailedToLoad(loadAdError)
            }
        }

    /**
     * One content callback serves both ad types. Showing pauses the app and reports the ad as
     * shown, dismissal goes through the fallback dismiss notification, and a show failure is
     * reported through the failed-to-load notification.
     */
    private fun createFullScreenContentCallback() =
        object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }

    /**
     * The fields are copied to locals so the null checks smart-cast; if both ads exist, the
     * interstitial's response id wins.
     */
    override fun getAdditionalInfo(): String? {
        val currentInterstitialAd = interstitialAd
        val currentAppOpenAd = appOpenAd
        return if (currentInterstitialAd != null) {
            "responseId:" + currentInterstitialAd.responseInfo.responseId
        } else if (currentAppOpenAd != null) {
            "responseId:" + currentAppOpenAd.responseInfo.responseId
        } else {
            null
        }
    }

    companion object {
        /**
         * 3,600,000 ms, so four hours is 14,400,000 and still fits in an Int.
         */
        private const val ONE_HOUR = 60 * 60 * 1000
    }
}
