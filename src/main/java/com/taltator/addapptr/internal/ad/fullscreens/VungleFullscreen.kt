/*
 * Wraps a Vungle interstitial as a fullscreen ad. loadInternal hands the request to the helper and
 * returns the helper's result. The helper's success callback stores the placement id, then creates
 * and loads an interstitial with a listener. Listener callbacks act only when the event's
 * placement matches the stored id, and showInternal plays only an ad that reports it can play.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.vungle.ads.AdConfig
import com.vungle.ads.BaseAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.InterstitialAdListener
import com.vungle.ads.VungleError

internal class VungleFullscreen : FullscreenAd() {

    private var placementId: String? = null
    private var interstitialAd: InterstitialAd? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?) =
        VungleHelper.makeRequest(activity, adId, object : VungleHelper.LoadListener {
            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            override fun onSucceeded(placementId: String) {
                this@VungleFullscreen.placementId = placementId
                // Each successful callback replaces any earlier interstitial, built with a default
                // AdConfig.
                interstitialAd = InterstitialAd(activity, placementId, AdConfig()).also {
                    it.adListener = createBaseAdListener()
                    it.load()
                }
            }
        })

    public override fun showInternal(): Boolean {
        // Needs a stored placement, an ad object and canPlayAd, so a call made before the success
        // callback returns false.
        if (placementId != null && interstitialAd != null && interstitialAd?.canPlayAd() == true) {
            interstitialAd?.play()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        // The listener is detached before the reference is dropped, so this instance keeps nothing
        // from the old ad.
        interstitialAd?.adListener = null
        interstitialAd = null
    }

    private fun createBaseAdListener(): InterstitialAdListener = object : InterstitialAdListener {
        override fun onAdEnd(baseAd: BaseAd) {}

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            if (placementId.equals(baseAd.placementId, ignoreCase = false)) {
                notifyListenerThatAdFailedToLoad(adError.localizedMessage)
            }
        }

        // A play failure is passed on through the load-failure notification, with a "Failed to
        // play: " prefix.
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            if (placementId.equals(baseAd.placementId, ignoreCase = false)) {
                notifyListenerThatAdFailedToLoad("Failed to play: " + adError.localizedMessage)
            }
        }

        override fun onAdImpression(baseAd: BaseAd) {}

        override fun onAdLeftApplication(baseAd: BaseAd) {}

        override fun onAdClicked(baseAd: BaseAd) {
            if (placementId.equals(baseAd.placementId, ignoreCase = false)) {
                notifyListenerThatAdWasClicked()
            }
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            // Reports loaded only if the ad can play and the placement matches. If either check
            // fails the load counts as failed, so an event for another placement also fails this
            // ad.
            if (baseAd.canPlayAd() && placementId.equals(baseAd.placementId, ignoreCase = false)) {
                notifyListenerThatAdWasLoaded()
            } else {
                notifyListenerThatAdFailedToLoad("Vungle fullscreen ad cannot play")
            }
        }

        override fun onAdStart(baseAd: BaseAd) {
            if (placementId.equals(baseAd.placementId, ignoreCase = false)) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }
        }
    }

    /**
     * When no interstitial exists, the template renders "creativeId:null".
     */
    override fun getAdditionalInfo() = "creativeId:${interstitialAd?.creativeId}"
}
