/*
 * Loads and shows Ogury ads as a FullscreenAd in either interstitial or thumbnail format.
 * loadInternal lets OguryHelper initialise the SDK and parse the ad id into arguments, then
 * creates the ad object for the parsed format. Load outcomes reach the base class through listener
 * callbacks, so the method returns true before anything has loaded. showInternal shows whichever
 * ad object is loaded and sets shouldNotifyResume. The close and error callbacks use that flag to
 * send one fallback dismissal, unless pause or resume has cleared it first.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.taltator.addapptr.internal.module.Logger
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener
import com.ogury.ad.OguryThumbnailAd
import com.ogury.ad.OguryThumbnailAdListener

internal class OguryFullscreen : FullscreenAd() {

    private var interstitial: OguryInterstitialAd? = null
    private var thumbnailAd: OguryThumbnailAd? = null

    /**
     * Returns true at once; success or failure is reported later through
     * notifyListenerThatAdWasLoaded or notifyListenerThatAdFailedToLoad.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        OguryHelper.initAndParseKey(activity.application, adId, object : OguryHelper.LoadListener {
            override fun onSucceeded(oguryArguments: OguryHelper.OguryArguments) {
                // Only THUMBNAIL creates a thumbnail ad. Every other format becomes a plain
                // interstitial, so each load sets one of the two fields.
                when (oguryArguments.format) {
                    OguryHelper.Format.THUMBNAIL -> {
                        thumbnailAd = OguryThumbnailAd(activity, oguryArguments.adUnitId).apply {
                            setListener(createThumbnailListener())
                            // If thumbnailSize is present, its first and second values are passed
                            // to load; otherwise the no-argument load() is used.
                            oguryArguments.thumbnailSize?.let {
                                load(it.first, it.second)
                            } ?: load()
                        }
                    }
                    else -> {
                        interstitial = OguryInterstitialAd(activity, oguryArguments.adUnitId).apply {
                            setListener(createInterstitialListener())
                            load()
                        }
                    }
                }
            }

            // A parsing or init failure is reported as a load failure, and no ad object is
            // created.
            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }

        })
        return true
    }

    /**
     * True from showInternal until the first close, error, pause or resume, so the fallback
     * dismissal is sent at most once per show.
     */
    private var shouldNotifyResume: Boolean = false
    override fun pause() {
        // Clearing the flag here means a later close callback sends no fallback dismissal for this
        // show.
        shouldNotifyResume = false
        super.pause()
    }
    override fun resume(activity: Activity) {
        shouldNotifyResume = false
        super.resume(activity)
    }

    private fun createThumbnailListener(): OguryThumbnailAdListener = object : OguryThumbnailAdListener {
        override fun onAdLoaded(ad: OguryThumbnailAd) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdError(ad: OguryThumbnailAd, exception: OguryAdError) {
            // The error is always forwarded as a load failure, even when it arrives after the
            // thumbnail has been shown.
            notifyListenerThatAdFailedToLoad(exception.localizedMessage)

            // If the thumbnail was already shown, the error also ends the display with a fallback
            // dismissal.
            if (shouldNotifyResume) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this@OguryFullscreen, "onAdError called after showing the thumbnail ad."))
                }
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }

        override fun onAdImpression(ad: OguryThumbnailAd) {
            // An impression is reported as a pause for the ad, followed by the shown event.
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdClicked(ad: OguryThumbnailAd) {
            notifyListenerThatAdWasClicked()
        }

        override fun onAdClosed(ad: OguryThumbnailAd) {
            // Sends the dismissal only if showInternal set the flag and no pause, resume or
            // earlier callback has cleared it since.
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }
    }

    private fun createInterstitialListener(): OguryInterstitialAdListener = object : OguryInterstitialAdListener {
        override fun onAdLoaded(oguryInterstitialAd: OguryInterstitialAd) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdError(oguryInterstitialAd: OguryInterstitialAd, oguryAdError: OguryAdError) {
            // Unlike the thumbnail listener, an interstitial error never sends a dismissal.
            notifyListenerThatAdFailedToLoad(oguryAdError.localizedMessage)
        }

        override fun onAdImpression(ad: OguryInterstitialAd) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdClicked(oguryInterstitialAd: OguryInterstitialAd) {
            notifyListenerThatAdWasClicked()
        }

        override fun onAdClosed(oguryInterstitialAd: OguryInterstitialAd) {
            if (shouldNotifyResume) {
                shouldNotifyResume = false
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }
    }

    override fun showInternal(): Boolean {
        // The interstitial is tried first, and the thumbnail only when no loaded interstitial
        // exists. The flag is set before each show call.
        interstitial?.let {
            if (it.isLoaded) {
                shouldNotifyResume = true
                it.show()
                return true
            }
        }
        thumbnailAd?.let {
            if (it.isLoaded) {
                shouldNotifyResume = true
                // The thumbnail is shown on activity, while the interstitial's show takes no
                // argument.
                it.show(activity)
                return true
            }
        }

        return false
    }

    /**
     * Only the references are dropped; no Ogury teardown method is called, and shouldNotifyResume
     * keeps its value.
     */
    override fun unloadInternal() {
        interstitial = null
        thumbnailAd = null
    }

}
