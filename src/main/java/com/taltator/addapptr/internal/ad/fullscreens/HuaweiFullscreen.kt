/*
 * Loads and shows a Huawei interstitial, turning the SDK's AdListener callbacks into the
 * FullscreenAd notifications. loadInternal sets up the SDK, creates an InterstitialAd, starts
 * loading it and keeps the instance. The load result arrives later through the listener.
 * showInternal shows only an ad that reports isLoaded, and unloadInternal drops the reference, so
 * show returns false until the next load.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.InterstitialAd
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.HuaweiHelper

internal class HuaweiFullscreen : FullscreenAd() {

    private var interstitialAd: InterstitialAd? = null

    /**
     * Returning true only means the request was started; success or failure comes later through
     * onAdLoaded or onAdFailed. waterfallId and gpid are not used.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        HwAds.init(activity)

        // The mute flag is global to the SDK, so it is set again before every request to match the
        // current isMuteVideoAds.
        HwAds.setVideoMuted(isMuteVideoAds)

        HuaweiHelper.setRequestOptions(config.network)

        val adParam = AdParam.Builder().build()

        // The listener is attached before loadAd so no callback from this load is missed.
        this.interstitialAd = InterstitialAd(activity).apply {
            this.adId = adId
            adListener = createAdListener()
            loadAd(adParam)
        }
        return true
    }

    public override fun showInternal(): Boolean {
        val interstitialAd = interstitialAd
        if (interstitialAd != null && interstitialAd.isLoaded) {
            interstitialAd.show(activity)
            return true
        }
        return false
    }

    public override fun unloadInternal() {
        interstitialAd = null
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdFailed(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code $errorCode")
                super.onAdFailed(errorCode)
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
                super.onAdClicked()
            }

            /**
             * Opening reports the pause first and then the shown event, in that order.
             */
            override fun onAdOpened() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()

                super.onAdOpened()
            }
        }
    }
}
