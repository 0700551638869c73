/*
 * Loads and shows AdMob full-screen ads as either an interstitial or an app-open ad, picking the
 * form from an optional prefix in the ad id. loadInternal sets global SDK options, builds a
 * request with consent extras and targeting, and starts the matching SDK load. The load callbacks
 * store the returned ad, attach the shared full-screen and paid-event listeners, and report to the
 * base class. showInternal then presents whichever ad is held, and unloadInternal drops both ads
 * and the app-open load time so the next load starts clean.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal class AdMobFullscreen : FullscreenAd() {

    /**
     * At most one of these two is set by a single load, because each load call starts only one of
     * the two SDK loads.
     */
    private var interstitialAd: InterstitialAd? = null
    private var appOpenAd: AppOpenAd? = null

    /**
     * Set in the app-open load callback and reset to 0 on unload; showInternal measures the age of
     * the app-open ad from it.
     */
    private var timeWhenLoadedAppOpenAds: Long = 0

    public override fun showInternal() : Boolean {
        if (interstitialAd != null) {
            interstitialAd?.show(activity)
            return true
        }
        // 4 * ONE_HOUR is 14,400,000 ms, so an app-open ad loaded 14,400,001 ms ago is not shown
        // and the call returns false.
        if (appOpenAd != null && System.currentTimeMillis() - timeWhenLoadedAppOpenAds < ONE_HOUR * 4) { // App open ads are only shown within four hours of loading
            appOpenAd?.show(activity)
            return true
        }
        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?) : Boolean {
        // "AppOpen:unit" gives format AppOpen and unit id "unit"; an id without a colon is treated
        // as Fullscreen and used whole; any parts after the second are ignored.
        val adWithOptionalFormat = adId.split(":").toTypedArray()
        val adUnitId : String
        val adFormat : String
        if (adWithOptionalFormat.size >= 2) {
            adFormat = adWithOptionalFormat[0]
            adUnitId = adWithOptionalFormat[1]
        } else {
            adFormat = "Fullscreen"
            adUnitId = adWithOptionalFormat[0]
        }

        // The mute flag and request configuration are set on the SDK globally, so they affect
        // every AdMob request in the process, not only this one.
        MobileAds.initialize(this.activity)
        MobileAds.setAppMuted(isMuteVideoAds)

        // Both branches write the flag, so a true value left by an earlier child-directed load is
        // cleared when the stop list no longer applies.
        if (ChildNetworkStopList.isChildDirected) {
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build())
        } else {
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(
                RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE).build())
        }

        // "Fullscreen" is matched ignoring case, but "AppOpen" only with exact case; any other
        // prefix reaches the warning and load failure below.
        if (adFormat.equals("Fullscreen", ignoreCase = true)) {
            InterstitialAd.load(activity.applicationContext, adUnitId, getAdRequest(targetingInformation, waterfallId), createInterstitialAdLoadCallback())
            return true
        } else if (adFormat == "AppOpen") {
            val adRequest = getAdRequest(targetingInformation, waterfallId)
            AppOpenAd.load(this.activity, adUnitId, adRequest, createAppOpenAdLoadCallback())
            return true
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "Wrong ad format provided for AdMob fullscreen. Check your network key configuration."))
        }
        notifyListenerThatAdFailedToLoad("Wrong ad format provided for AdMob fullscreen.")
        return false
    }

    /**
     * User keywords are added first, then every keyword list in the keyword targeting map;
     * keywords are passed through unchanged.
     */
    private fun getAdRequest(targetingInformation: TargetingInformation?, waterfallId: String?): AdRequest {
        val builder = AdRequest.Builder()
        builder.setRequestAgent("gravite")
        val extras = Bundle()
        // The extras are added only when consent is required, the consent string is not version 2,
        // and this network's non-IAB consent is withheld.
        if (ConsentHelper.isConsentRequired()
            && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
            && ConsentHelper.getConsentForNetwork(config.network) === NonIABConsent.WITHHELD
        ) {
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
        }
        // The waterfall id is attached to every request under placement_req_id, whether or not the
        // consent extras were added.
        extras.putString("placement_req_id", waterfallId)
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        if (targetingInformation != null) {
            targetingInformation.userTargeting?.keywords?.let { userKeywords ->
                for (keyword in userKeywords) {
                    builder.addKeyword(keyword)
                }
            }
            targetingInformation.keywordTargetingMap?.values?.let { contentKeywordsList ->
                for (contentKeywords in contentKeywordsList) {
                    for (keyword in contentKeywords) {
                        builder.addKeyword(keyword)
                    }
                }
            }
            // A list of neighboring URLs takes precedence; the single content URL is used only
            // when no such list is set.
            if (targetingInformation.multiContentTargetingUrls != null) {
                builder.setNeighboringContentUrls(targetingInformation.multiContentTargetingUrls!!)
            } else targetingInformation.contentTargetingUrl?.let { contentTargetingUrl ->
                    builder.setContentUrl(contentTargetingUrl)
            }
        }
        return builder.build()
    }

    public override fun unloadInternal() {
        // Callbacks are detached before the references are dropped so a discarded ad can no longer
        // call back into this object's listener.
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null

        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null

        timeWhenLoadedAppOpenAds = 0
    }

    private fun createInterstitialAdLoadCallback(): InterstitialAdLoadCallback {
        return object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                super.onAdLoaded(ad)
                interstitialAd = ad
                // The content callback is attached before the load is reported, so a show started
                // from that report already has its dismiss, show and click events wired.
                interstitialAd?.fullScreenContentCallback = createFullScreenContentCallback()

                notifyListenerThatAdWasLoaded()
                // The value in micros is divided by 1000, so 2,500,000 micros is reported as a
                // price of 2500.0 with the SDK's currency and mapped precision.
                interstitialAd?.setOnPaidEventListener { adValue ->
                    val price = adValue.valueMicros.toDouble() / 1000
                    val currencyCode = adValue.currencyCode
                    val precisionType =
                        GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(price, currencyCode, precisionType)
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun createAppOpenAdLoadCallback(): AppOpenAd.AppOpenAdLoadCallback {
        return object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(openAd: AppOpenAd) {
                super.onAdLoaded(openAd)
                appOpenAd = openAd
                appOpenAd?.fullScreenContentCallback = createFullScreenContentCallback()

                // The timestamp is recorded before the load is reported, so a show triggered by
                // that report passes the four-hour check.
                timeWhenLoadedAppOpenAds = System.currentTimeMillis()
                notifyListenerThatAdWasLoaded()
                appOpenAd?.setOnPaidEventListener { adValue ->
                    val price = adValue.valueMicros.toDouble() / 1000
                    val currencyCode = adValue.currencyCode
                    val precisionType =
                        GoogleHelper.aatKitPrecisionFrom(adValue.precisionType)
                    notifyListenerNetworkImpression(
                        AATKitNetworkImpression(price, currencyCode, precisionType)
                    )
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }
        }
    }

    private fun createFullScreenContentCallback(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            /**
             * A failure to show is reported through the same load-failure notification used by the
             * load callbacks.
             */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.message)
            }

            /**
             * The pause notification is sent before the shown notification.
             */
            override fun onAdShowedFullScreenContent() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }
        }
    }

    /**
     * When both ads are somehow held, the interstitial's response id is the one returned; null
     * means no ad is loaded.
     */
    override fun getAdditionalInfo(): String? {
        interstitialAd?.let { return "responseId:" + it.responseInfo.responseId }
        appOpenAd?.let { return "responseId:" + it.responseInfo.responseId }
        return null
    }

    companion object {
        private const val ONE_HOUR = 1000 * 60 * 60
    }
}
