/*
 * Loads an AppLovin MAX banner by splitting a colon-separated ad id into an SDK key and an ad unit
 * id, mapping the requested banner size to a MAX ad format and building a MaxAdView with
 * auto-refresh stopped. The view lives in adView, which getBannerView returns and unloadInternal
 * destroys. The listener passes load, failure and click events on to the base class's notify
 * methods.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger

internal class AppLovinMaxBanner : BannerAd() {
    private var adView: MaxAdView? = null

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        // For "abc:xyz", appId is "abc" and zoneId is "xyz"; any parts after the second are
        // ignored, and an id without a colon fails here.
        val tags = adId.split(":").toTypedArray()
        if (tags.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AppLovinMaxBanner::class.java, "Not enough arguments for AppLovinMax config! Check your network key configuration.")
            }
            notifyListenerThatAdFailedToLoad("AdId does not have two required parts")
            return false
        }

        val appId = tags[0]
        val zoneId = tags[1]

        // The child-directed flag is set before the SDK instance is fetched and the ad is
        // requested.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(ChildNetworkStopList.isChildDirected, activity)

        // Any size other than the four listed fails the load and returns false before any SDK
        // object is created.
        val maxAdFormat =
            when (size) {
                BannerSize.Banner300x250 -> MaxAdFormat.MREC
                BannerSize.Banner768x90 -> MaxAdFormat.LEADER
                BannerSize.Banner320x50, BannerSize.Banner320x53 -> MaxAdFormat.BANNER
                else -> {
                    notifyListenerThatAdFailedToLoad("unsupported size")
                    return false
                }
            }

        val settings = AppLovinSdkSettings(activity)

        val sdk = AppLovinSdk.getInstance(appId, settings, activity)
        sdk.setMediationProvider("max")

        val view = MaxAdView(zoneId, maxAdFormat, sdk, activity)
        view.setListener(createMaxAdViewAdListener())
        // Auto-refresh is stopped so the view does not reload on its own timer.
        view.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        view.stopAutoRefresh()
        view.loadAd()

        // The view is stored right after loadAd, so getBannerView returns it before onAdLoaded
        // fires.
        adView = view
        return true
    }

    override fun getBannerView(): View? {
        return adView
    }

    override fun unloadInternal() {
        // Does nothing if no view was ever created.
        adView?.destroy()
        adView = null
    }

    private fun createMaxAdViewAdListener(): MaxAdViewAdListener {
        return object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                // The error can be null, and then a null message is reported.
                notifyListenerThatAdFailedToLoad(error?.message)
            }

            /**
             * Display, hide, display-failure, expand and collapse events are ignored.
             */
            override fun onAdDisplayed(ad: MaxAd?) {
            }

            override fun onAdHidden(ad: MaxAd?) {
            }

            override fun onAdClicked(ad: MaxAd?) {
                // The pause notice goes out before the click notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            }

            override fun onAdExpanded(ad: MaxAd?) {
            }

            override fun onAdCollapsed(ad: MaxAd?) {
            }
        }
    }
}
