/*
 * Wraps an AppNexus interstitial as a fullscreen ad. loadInternal sets up the SDK and consent,
 * builds and configures an InterstitialAdView, applies location and keyword targeting, and then
 * starts an asynchronous load. The result of that load arrives through the listener from
 * createAdListener, which stores the price and reports load, failure and the first click to the
 * base class. showInternal displays the ad only once the view is ready, using an auto-close delay
 * read during load if one was set. unloadInternal destroys the view and clears the reference, so
 * later calls do nothing.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.InterstitialAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

internal class AppNexusFullscreen : FullscreenAd() {
    private var fullscreen: InterstitialAdView? = null
    private var notifiedClick = false
    private var autoDismissDelay = 0
    private var price: Ad.Price? = null

    override fun getPrice(): Ad.Price? = price

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        // On error, the failure is reported and false is returned before any view is created. On
        // success, the value may hold a member ID that setPlacementDetails uses.
        val initResult = AppNexusHelper.initAndReconfigureConsent(activity, config.extraInfo).let {
            when (it) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad("Failed to initialise Xandr(AppNexus) SDK: ${it.message}")
                    return false
                }
                is ActionResult.Success -> it
            }
        }
        // Reset on every load so each loaded ad can report one click.
        notifiedClick = false
        InterstitialAdView(activity).also { fullscreenView ->
            setPlacementDetails(fullscreenView, adId, initResult.value)
            with(fullscreenView) {
                setCloseButtonDelay(0)
                adListener = createAdListener()
                clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER
                setCloseButtonDelay(0)
                adListener = createAdListener()
                clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER
                setGpid(gpid)
            }
            fullscreen = fullscreenView
        }
        // Location is set through SDKSettings, so it applies to the whole SDK rather than to this
        // one view.
        SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled())
        val currentLocation = LocationUtils.getLocation()
        currentLocation?.let {
            SDKSettings.setLocation(it)
        }
        // Every value in a category's list becomes its own keyword call, so the key "sport" with
        // two values makes two calls.
        AppNexusHelper.setUpTargeting(fullscreen!!, targetingInformation)
        // The delay changes only when the option is configured. Otherwise it keeps its earlier
        // value, which starts at 0 and means a plain show.
        AdNetworkConfigurationsHelper.adNetworkOptions?.appNexusOptions?.autoCloseTime?.let {
            autoDismissDelay = it
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found value: $autoDismissDelay for AppNexus autoclose delay."))
            }
        }
        // Returning true means only that the request was started. Success or failure is reported
        // later through the listener.
        fullscreen?.loadAd()
        return true
    }

    // With a member ID from the SDK setup, the ad ID is used as inventory code
    private fun setPlacementDetails(fullScreenAdView: InterstitialAdView, adId: String, memberId: Int?) {
        if (memberId != null) {
            fullScreenAdView.setInventoryCodeAndMemberID(memberId, adId)
        } else {
            fullScreenAdView.setPlacementID(adId)
        }
    }

    private fun createAdListener(): AdListener = object : AdListener {
        override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {
        }

        override fun onAdLoaded(adView: AdView) {
            // The price is set before the load is reported, so getPrice returns the response CPM,
            // always in USD, by the time listeners hear of the load.
            price = Ad.Price(adView.adResponseInfo.cpm, PriceInfo.Currency.USD)
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdRequestFailed(adView: AdView, resultCode: ResultCode) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${resultCode.message}")
        }

        override fun onAdExpanded(adView: AdView) {
        }

        override fun onAdCollapsed(adView: AdView) {
        }

        override fun onAdClicked(adView: AdView, clickUrl: String) {
        }

        // The flag passes only the first click after each load on to the listener.
        override fun onAdClicked(adView: AdView) {
            if (!notifiedClick) {
                notifiedClick = true
                this@AppNexusFullscreen.notifyListenerThatAdWasClicked()
            }
        }

        override fun onLazyAdLoaded(adView: AdView) {
        }

        override fun onAdImpression(adView: AdView?) {
        }
    }

    override fun pause() {
        super.pause()
        fullscreen?.activityOnPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        fullscreen?.activityOnResume()
    }

    override fun showInternal(): Boolean {
        fullscreen?.let {
            if (it.isReady) {
                // For example, an autoCloseTime of 5 calls showWithAutoDismissDelay(5), while 0 or
                // a negative value calls show().
                if (autoDismissDelay > 0) {
                    it.showWithAutoDismissDelay(autoDismissDelay)
                } else {
                    it.show()
                }
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
                return true
            }
        }
        // Reached when no view exists, because nothing was loaded or it was unloaded, or when the
        // view is not yet ready.
        return false
    }

    override fun unloadInternal() {
        fullscreen?.destroy()
        fullscreen = null
    }

    override fun getAdditionalInfo(): String {
        // When the view is null, string concatenation produces "creativeId:null".
        return "creativeId:" + fullscreen?.adResponseInfo?.creativeId
    }
}
