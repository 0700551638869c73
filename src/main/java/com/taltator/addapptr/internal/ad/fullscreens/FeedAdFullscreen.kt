/*
 * Loads and shows FeedAd interstitials. loadInternal gets a placement id from FeedAdHelper, checks
 * that FeedAd allows a request, and keeps the returned request handle. The request listener later
 * stores the presenter that showInternal needs, and playback events come through a listener
 * created for each show. unloadInternal cancels the request and drops both references.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdError
import com.feedad.android.InterstitialAd
import com.feedad.android.InterstitialAdPlaybackListener
import com.feedad.android.InterstitialAdPresenter
import com.feedad.android.InterstitialAdRequestListener
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper

internal class FeedAdFullscreen : FullscreenAd() {

    private var interstitialAd: InterstitialAd? = null
    private var feedAdInterstitialAdPresenter: InterstitialAdPresenter? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val feedAdPlacementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)

        // A null placement id means FeedAdHelper could not initialise or extract it, so the load
        // fails synchronously and returns false.
        if (feedAdPlacementId == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
            return false
        } else {
            // When FeedAd refuses the placement, no request is made and the load fails at once.
            if (FeedAd.canRequestAd(feedAdPlacementId)) {
                // The handle is kept only so unloadInternal can cancel the request; the ad itself
                // arrives through the presenter in onAdLoaded.
                interstitialAd = FeedAd.requestInterstitialAd(
                    activity,
                    feedAdPlacementId,
                    createInterstitialAdRequestListener(),
                    FeedAdHelper.createAdRequestOptions(targetingInformation)
                )
                return true
            } else {
                notifyListenerThatAdFailedToLoad("FeedAd fullscreen can't be requested")
                return false
            }
        }
    }

    override fun unloadInternal() {
        interstitialAd?.cancel()
        interstitialAd = null
        feedAdInterstitialAdPresenter = null
    }

    override fun showInternal(): Boolean {
        // The presenter is null until onAdLoaded, so showing before the load completes returns
        // false. Pause and shown are reported right after show is called, not from a playback
        // event.
        feedAdInterstitialAdPresenter?.let {
            it.show(activity, createInterstitialAdPlaybackListener(), true)
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    private fun createInterstitialAdRequestListener() = object : InterstitialAdRequestListener {
        override fun onAdLoaded(interstitialAdPresenter: InterstitialAdPresenter) {
            feedAdInterstitialAdPresenter = interstitialAdPresenter
            notifyListenerThatAdWasLoaded()
        }

        override fun onError(feedAdError: FeedAdError) {
            notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
        }
    }

    private fun createInterstitialAdPlaybackListener() = object : InterstitialAdPlaybackListener {
        override fun onSkipped() { }

        override fun onOpened() {
            // Opening the ad is what gets reported as a click.
            notifyListenerThatAdWasClicked()
        }

        override fun onCanceled() {
        }

        override fun onPlacementComplete() {
        }

        override fun onError(feedAdError: FeedAdError) {
            notifyListenerThatAdFailedToLoad(feedAdError.errorMessage)
        }
    }
}
