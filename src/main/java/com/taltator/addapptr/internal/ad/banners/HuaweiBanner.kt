/*
 * Loads Huawei banner ads through a BannerView, one view per load. loadInternal initialises HwAds,
 * applies request options from the network config, maps the requested BannerSize to a Huawei size,
 * and attaches a listener before it calls loadAd. Listener callbacks are turned into load, failure
 * and click notifications. pause, resume and unloadInternal pass the lifecycle on to the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.banner.BannerView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.HuaweiHelper

internal class HuaweiBanner : BannerAd() {

    private var huaweiBanner: BannerView? = null

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        // Called on every load, before any BannerView is built.
        HwAds.init(activity)

        HuaweiHelper.setRequestOptions(config.network)

        // The view is only saved to huaweiBanner once loadAd has been started; an unsupported size
        // returns first and leaves no view.
        val banner = BannerView(activity)
        banner.adId = adId

        val huaweiSize = when (size) {
            // Both the 320x53 and the 320x50 sizes map to Huawei's 320x50 size.
            BannerSize.Banner320x53 -> BannerAdSize.BANNER_SIZE_320_50
            BannerSize.Banner320x50 -> BannerAdSize.BANNER_SIZE_320_50
            BannerSize.Banner300x250 -> BannerAdSize.BANNER_SIZE_300_250
            // Banner768x90 maps to the 728x90 Huawei size.
            BannerSize.Banner768x90 -> BannerAdSize.BANNER_SIZE_728_90
            BannerSize.Banner468x60 -> BannerAdSize.BANNER_SIZE_468_60
            BannerSize.Banner320x100 -> BannerAdSize.BANNER_SIZE_320_100
            else -> {
                notifyListenerThatAdFailedToLoad("Unsupported size")
                return false
            }
        }
        banner.setBannerAdSize(huaweiSize)

        val adParameter = AdParam.Builder().build()

        // The listener is set before loadAd so that no result callback is missed.
        banner.adListener = createAdListener()

        banner.loadAd(adParameter)
        
        huaweiBanner = banner
        return true
    }

    override fun pause() {
        // The view is paused before the base class pauses, and on resume it is resumed after the
        // base class.
        huaweiBanner?.pause()
        super.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        huaweiBanner?.resume()
    }

    override fun getBannerView(): View? {
        return huaweiBanner
    }

    override fun unloadInternal() {
        // The view is destroyed and its reference dropped, so getBannerView returns null after
        // this.
        huaweiBanner?.destroy()
        huaweiBanner = null
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                notifyListenerThatAdWasLoaded()
            }

            /**
             * Huawei gives only an integer code, so the failure message is built from it, for
             * example "error code 3".
             */
            override fun onAdFailed(errorCode: Int) {
                super.onAdFailed(errorCode)
                notifyListenerThatAdFailedToLoad("error code $errorCode")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }
}
