/*
 * Loads a PubNative banner for the BannerAd base class, choosing one of three view classes by the
 * requested size. The zone id is extracted synchronously, with library initialization, before any
 * view is built. The size is stored in bannerSize, which getBannerView and getAdditionalInfo later
 * read to pick the same view field back out. Each view gets its own listener that forwards load,
 * failure and click events to the base class.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.views.HyBidAdView
import net.pubnative.lite.sdk.views.PNAdView
import net.pubnative.lite.sdk.views.PNBannerAdView
import net.pubnative.lite.sdk.views.PNLeaderboardAdView
import net.pubnative.lite.sdk.views.PNMRectAdView

internal class PubNativeBanner : BannerAd() {
    /**
     * One field per view type; a given load sets only the field that matches the requested size.
     */
    private var mBanner320x53: PNBannerAdView? = null
    private var mBanner300x250: PNMRectAdView? = null
    private var mBanner768x90: PNLeaderboardAdView? = null

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        val zoneIdResult = PubNativeHelper.initAndExtractZoneId(activity.application, adId)
        // On an initialization or parsing error the method logs and returns false; no listener
        // notification is sent from this branch.
        if (zoneIdResult is ActionResult.Error) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(javaClass, "Failed to initialize PubNative library: ${zoneIdResult.message}")
                )
            }
            return false
        }
        // The Error case has already returned, so the result is read as Success to get the zone
        // id.
        val zoneId = (zoneIdResult as ActionResult.Success).value
        // Stored before the size switch so later lookups resolve to the right field; for example,
        // Banner320x50 is stored as is but resolves to mBanner320x53.
        bannerSize = size
        return when (size) {
            BannerSize.Banner320x53,
            BannerSize.Banner320x50 -> {
                mBanner320x53 = PNBannerAdView(activity).apply {
                    load(zoneId, createPNAdViewListener())
                }
                true
            }
            BannerSize.Banner300x250 -> {
                mBanner300x250 = PNMRectAdView(activity).apply {
                    load(zoneId, createPNAdViewListener())
                }
                true
            }
            BannerSize.Banner768x90 -> {
                mBanner768x90 = PNLeaderboardAdView(activity).apply {
                    load(zoneId, createPNAdViewListener())
                }
                true
            }
            else -> {
                // Sizes other than the three families report failure at once and return false, and
                // no view is created.
                notifyListenerThatAdFailedToLoad("unsupported size")
                false
            }
        }
    }

    /**
     * Returns null when bannerSize matches none of the loaded view types.
     */
    override fun getBannerView(): View? {
        return when (bannerSize) {
            BannerSize.Banner320x53,
            BannerSize.Banner320x50 -> mBanner320x53
            BannerSize.Banner300x250 -> mBanner300x250
            BannerSize.Banner768x90 -> mBanner768x90
            else -> null
        }
    }

    /**
     * Destroys whichever of the three views exist.
     */
    override fun unloadInternal() {
        mBanner320x53?.destroy()
        mBanner300x250?.destroy()
        mBanner768x90?.destroy()
    }

    private fun createPNAdViewListener(): PNAdView.Listener {
        return object : PNAdView.Listener {

            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(throwable: Throwable) {
                notifyListenerThatAdFailedToLoad("error code: ${throwable.localizedMessage}")
            }

            /**
             * A click reports the pause before the click itself.
             */
            override fun onAdClick() {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            /**
             * Impressions are not forwarded to the base class.
             */
            override fun onAdImpression() {}
        }
    }

    /**
     * Uses the same size switch as getBannerView to find the view, then reports its creative id as
     * "creativeId:" followed by the id. Returns null when no view matches.
     */
    override fun getAdditionalInfo(): String? {
        val view: HyBidAdView? = when (bannerSize) {
            BannerSize.Banner320x53,
            BannerSize.Banner320x50 -> mBanner320x53
            BannerSize.Banner300x250 -> mBanner300x250
            BannerSize.Banner768x90 -> mBanner768x90
            else -> null
        }
        return if (view != null) "creativeId:${view.creativeId}" else null
    }
}
