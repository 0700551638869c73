/*
 * Loads and shows InMobi interstitials. It parses the account and placement ids out of adId,
 * starts the SDK, applies targeting and, where consent allows, location, and then starts the load.
 * The listener built in createListener reports load, display and click events back through the
 * FullscreenAd notifications. The creativeId taken from a successful load is exposed by
 * getAdditionalInfo. wasClicked limits click reporting to one per loaded ad and is reset on
 * unload.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.location.Location
import android.util.Log
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

internal class InMobiFullscreen : FullscreenAd() {

    private var interstitial: InMobiInterstitial? = null
    private var creativeId: String? = null
    private var wasClicked = false

    public override fun showInternal(): Boolean {
        val interstitial = interstitial
        if (interstitial != null && interstitial.isReady) {
            interstitial.show()
            return true
        }
        return false
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // The id is split on colons and needs at least three parts; the first is ignored. For
        // example "a:b:42" gives account "b" and placement 42.
        val idElements = adId.split(":").toTypedArray()
        if (idElements.size >= 3) {
            val accountId = idElements[1]
            val placementIdString = idElements[2]
            val placementId: Long
            try {
                // A non-numeric placement such as "a:b:x" reports a load failure and returns
                // before the SDK is touched.
                placementId = placementIdString.toLong()
            } catch (e: NumberFormatException) {
                notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi fullscreen ad: ${e.message}")
                return false
            }

            InMobiHelper.initInMobiSDK(activity, accountId)
            InMobiHelper.prepareUserTargeting(targetingInformation)
            // This is checked right after the init call; if the SDK is not ready yet, this request
            // fails instead of waiting.
            if (!InMobiHelper.isInitialised()) {
                notifyListenerThatAdFailedToLoad("InMobi SDK is not yet ready.")
                return false
            }

            // Location is sent when consent is not required, when the consent string is version 2,
            // or when InMobi's non-IAB consent is anything other than WITHHELD.
            val shouldSetLocation = !ConsentHelper.isConsentRequired() ||
                ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 ||
                ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD

            if (shouldSetLocation) {
                // A missing location just skips this step; it does not fail the load.
                val userLocation: Location? = LocationUtils.getLocation()
                if (userLocation != null) {
                    InMobiSdk.setLocation(userLocation)
                }
            }

            // A new listener is created for each interstitial, and its callbacks write to this
            // object's creativeId and wasClicked.
            val interstitial = InMobiInterstitial(activity, placementId, createListener())
            // adding extra data for targeting
            if (targetingInformation?.contentTargetingUrl != null) {
                interstitial.setContentUrl(targetingInformation?.contentTargetingUrl)
            }
            targetingInformation?.userTargeting?.let { userTargeting ->
                val keywords = userTargeting.keywords
                // Keywords are joined with commas, so ["cars","travel"] becomes "cars,travel"; a
                // null or empty list sets nothing.
                if (keywords != null && keywords.isNotEmpty()) {
                    interstitial.setKeywords(keywords.joinToString(","))
                }
            }
            // loading fullscreen ad
            interstitial.load()
            // The interstitial is stored after load() is called, and true means only that the
            // request started.
            this.interstitial = interstitial
            return true
        } else {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "not enough arguments for InMobi config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
        }
        // Reached only when adId had fewer than three parts.
        return false
    }

    private fun createListener(): InterstitialAdEventListener {
        return object : InterstitialAdEventListener() {
            override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
            }

            override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                // creativeId keeps this value until the next successful load, because
                // unloadInternal does not clear it.
                creativeId = adMetaInfo.creativeID
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
                notifyListenerThatAdFailedToLoad("Faild to display ad")
            }

            override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
                // report only the first click on this ad
                if (!wasClicked) {
                    wasClicked = true
                    notifyListenerThatAdWasClicked()
                }
            }

            /**
             * Reward unlocks are ignored.
             */
            override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {}
        }
    }

    public override fun unloadInternal() {
        // Resetting wasClicked lets the next loaded ad report its first click.
        interstitial = null
        wasClicked = false
    }

    /**
     * Before any successful load this yields "creativeId:null".
     */
    override fun getAdditionalInfo(): String {
        return "creativeId:$creativeId"
    }
}
