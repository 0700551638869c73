/*
 * Wraps a PubNative interstitial as a fullscreen ad. loadInternal initialises the library and gets
 * a zone id, then creates and loads the interstitial. The interstitial's listener passes SDK
 * events on to the base class's notify methods. showInternal plays the ad only once the SDK
 * reports it ready, and unloadInternal destroys it. The shouldNotifyResume flag is set on
 * impression and cleared by pause, resume or dismissal, so the dismissal fallback fires at most
 * once per impression.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.interstitial.PNInterstitialAd

internal class PubNativeFullscreen : FullscreenAd() {
    private var interstitialAd: PNInterstitialAd? = null
    private var shouldNotifyResume = false

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // On Error the load fails with only a log entry and no failure notification. On Success
        // the value is the zone id passed to the interstitial.
        when (val result = PubNativeHelper.initAndExtractZoneId(activity.application, adId)) {
            is ActionResult.Error -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(javaClass, "Failed to initialize PubNative library: ${result.message}"))
                }
                return false
            }
            is ActionResult.Success -> {
                interstitialAd = PNInterstitialAd(activity, result.value, createPNInterstitialAdListener()).also {
                    it.load()
                }
            }
        }
        return true
    }

    /**
     * Returns false both when no interstitial was created and when one exists but is not yet
     * ready.
     */
    override fun showInternal() = interstitialAd?.let {
        if (it.isReady) {
            it.show()
            true
        } else false
    } ?: false

    override fun unloadInternal() {
        interstitialAd?.destroy()
    }

    override fun pause() {
        shouldNotifyResume = false
        super.pause()
    }

    override fun resume(activity: Activity) {
        shouldNotifyResume = false
        super.resume(activity)
    }

    private fun createPNInterstitialAdListener() = object : PNInterstitialAd.Listener {
        override fun onInterstitialLoaded() {
            notifyListenerThatAdWasLoaded()
        }

        override fun onInterstitialLoadFailed(throwable: Throwable) {
            notifyListenerThatAdFailedToLoad("error code: ${throwable.localizedMessage}")
        }

        override fun onInterstitialImpression() {
            shouldNotifyResume = true
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        // Fires the fallback dismissal only if an impression set the flag and no pause or resume
        // has cleared it since. Clearing the flag first keeps a repeated dismissal from notifying
        // twice.
        override fun onInterstitialDismissed() {
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        override fun onInterstitialClick() {
            notifyListenerThatAdWasClicked()
        }
    }

    /**
     * Yields null when no interstitial was created, otherwise a "creativeId:" string.
     */
    override fun getAdditionalInfo() =
        interstitialAd?.let {
            "creativeId:${it.creativeId}"
        }
}
