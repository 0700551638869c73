/*
 * Loads and shows Facebook Audience Network interstitials. loadInternal stops early when GDPR
 * consent is required and withheld for Facebook, initializes the SDK if needed, and starts a load
 * whose listener reports loaded, displayed, clicked and error events. showInternal then shows the
 * stored interstitial, and unloadInternal destroys it.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.FullscreenAd

internal class FacebookFullscreen : FullscreenAd() {

    private var interstitial: InterstitialAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // Only an explicit WITHHELD blocks the load; any other consent value, or no consent
        // requirement, lets it proceed.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK) === NonIABConsent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
            return false
        }

        val context: Context = activity
        // SDK initialization starts only when it has not already been done, with the Activity as
        // context.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context).initialize()
        }

        val interstitial = InterstitialAd(context, adId)
        val listener = createListener()
        val loadAdConfig = interstitial
            .buildLoadAdConfig()
            .withAdListener(listener)
            .build()
        interstitial.loadAd(loadAdConfig)
        // The field is set as soon as loadAd is called, not when loading succeeds, so showInternal
        // returns whatever show() reports even if loading is still pending.
        this.interstitial = interstitial
        return true
    }

    private fun createListener() = object : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onInterstitialDismissed(ad: Ad) {}
        override fun onError(ad: Ad, adError: AdError) {
            notifyListenerThatAdFailedToLoad(adError.errorMessage)
        }

        override fun onAdLoaded(ad: Ad) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClicked(ad: Ad) {
            notifyListenerThatAdWasClicked()
        }

        override fun onLoggingImpression(ad: Ad) {}
    }

    public override fun showInternal(): Boolean {
        interstitial?.let {
            return it.show()
        }
        return false
    }

    public override fun unloadInternal() {
        interstitial?.destroy()
    }
}
