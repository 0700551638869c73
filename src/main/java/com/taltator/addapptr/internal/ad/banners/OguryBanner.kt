/*
 * Loads an Ogury banner for the BannerAd base class. OguryHelper parses the ad id and initializes
 * the SDK, reporting back through a callback. Only on success is an OguryBannerAdView created with
 * the parsed ad unit id and loaded. View events are forwarded to the base class's notify methods,
 * and unloading destroys the view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryBannerAdSize
import com.ogury.ad.OguryBannerAdView
import com.ogury.ad.OguryBannerAdViewListener

internal class OguryBanner : BannerAd() {
    private var banner: OguryBannerAdView? = null

    @Throws(PackageManager.NameNotFoundException::class)
    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // loadInternal always returns true. The outcome arrives later through the callbacks,
        // including parse or initialization failure in onFailed.
        OguryHelper.initAndParseKey(
            activity.application,
            adId,
            object : OguryHelper.LoadListener {
                override fun onSucceeded(oguryArguments: OguryHelper.OguryArguments) {
                    // Only two Ogury sizes are used: 320x53 and 320x50 map to the small banner and
                    // 300x250 maps to the MREC. Any other requested size also falls back to the
                    // 320x50 small banner.
                    val adSize = when (size) {
                        BannerSize.Banner320x53,
                        BannerSize.Banner320x50 -> OguryBannerAdSize.SMALL_BANNER_320x50
                        BannerSize.Banner300x250 -> OguryBannerAdSize.MREC_300x250
                        else -> OguryBannerAdSize.SMALL_BANNER_320x50
                    }
                    // banner is assigned when the view is created, so getBannerView can return it
                    // before onAdLoaded fires.
                    banner = OguryBannerAdView(
                        activity,
                        oguryArguments.adUnitId,
                        adSize
                    ).also {
                        it.listener = createOguryBannerAdListener()
                        it.load()
                    }
                }

                override fun onFailed(reason: String) {
                    notifyListenerThatAdFailedToLoad(reason)
                }
            })
        return true
    }

    override fun getBannerView(): View? {
        return banner
    }

    override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }

    private fun createOguryBannerAdListener() = object : OguryBannerAdViewListener {
        // A click reports the pause before the click itself.
        override fun onAdClicked(adView: OguryBannerAdView) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        // Close and impression events are not forwarded to the base class.
        override fun onAdClosed(adView: OguryBannerAdView) {}

        override fun onAdError(adView: OguryBannerAdView, error: OguryAdError) {
            notifyListenerThatAdFailedToLoad(error.localizedMessage)
        }

        override fun onAdImpression(adView: OguryBannerAdView) {}

        override fun onAdLoaded(adView: OguryBannerAdView) {
            notifyListenerThatAdWasLoaded()
        }
    }
}
