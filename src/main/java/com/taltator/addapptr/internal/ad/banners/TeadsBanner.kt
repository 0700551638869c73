/*
 * Wraps a Teads in-read placement in a FrameLayout that the host can take from getBannerView at
 * once, while the ad view itself is added only when onAdReceived fires. loadInternal parses the
 * numeric placement ID, creates the container and the placement, and requests an ad with the
 * in-read listener. The listener either gives the container the requested BannerSize or, for
 * MultipleSizes, marks a full-width, content-height custom size, and it forwards load, error,
 * click and fullscreen events. unloadInternal cleans the ad view and empties the container.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils
import tv.teads.sdk.AdOpportunityTrackerView
import tv.teads.sdk.AdPlacementSettings
import tv.teads.sdk.AdRatio
import tv.teads.sdk.AdRequestSettings
import tv.teads.sdk.InReadAdListener
import tv.teads.sdk.InReadAdPlacement
import tv.teads.sdk.TeadsSDK
import tv.teads.sdk.renderer.InReadAdView

internal class TeadsBanner : BannerAd() {
    /**
     * Kept so that the asynchronous onAdReceived knows which size was requested.
     */
    private var size: BannerSize? = null
    private var adContainer: FrameLayout? = null
    private var inReadAdPlacement: InReadAdPlacement? = null
    private var inReadAdView: InReadAdView? = null
    private var customSize: CustomSize? = null


    override fun getCustomSize() = customSize

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ) : Boolean {
        // adId must be a decimal integer. For example, "1234" parses, while "12ab" or a value
        // beyond the Int range throws; the exception is logged when error logging is enabled, and
        // the load ends with false.
        val placementId: Int = try {
            adId.toInt()
        } catch (exception: NumberFormatException) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Exception when parsing placement ID for Teads: ${exception.message}")
                )
            }
            notifyListenerThatAdFailedToLoad("Exception when parsing placement ID")
            return false
        }

        this.size = size
        // The container exists before the request, so the host already holds a view while the ad
        // is still loading.
        adContainer = FrameLayout(activity)

        val placementSettings: AdPlacementSettings = AdPlacementSettings.Builder()
            .enableDebug()
            .build()

        inReadAdPlacement = TeadsSDK.createInReadPlacement(activity, placementId, placementSettings).apply {
            requestAd(AdRequestSettings.Builder().build(), createInReadAdListener())
        }
        return true
    }

    override fun getBannerView(): View? {
        return adContainer
    }

    /**
     * Cleans the ad view before detaching it from the container, then drops both references.
     */
    override fun unloadInternal() {
        inReadAdView?.clean()
        adContainer?.removeAllViews()
        inReadAdView = null
        adContainer = null
    }

    private fun createInReadAdListener() = object : InReadAdListener {
        override fun onAdReceived(inReadAdView: InReadAdView, adRatio: AdRatio) {
            this@TeadsBanner.inReadAdView = inReadAdView
            // Local copy of the field, so that it can be smart-cast to non-null below.
            val size = size
            if (size === BannerSize.MultipleSizes) {
                customSize = CustomSize(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )
                adContainer?.apply {
                    addView(this@TeadsBanner.inReadAdView)
                }
            } else if (adContainer != null) {
                adContainer?.apply {
                    addView(this@TeadsBanner.inReadAdView)
                }
                if (size != null) {
                    // Fixed sizes give the container the requested width and height, each passed
                    // through Utils.convertDpToPixel.
                    val width = Utils.convertDpToPixel(activity, size.width)
                    val height = Utils.convertDpToPixel(activity, size.height)
                    adContainer?.apply {
                        layoutParams = FrameLayout.LayoutParams(width, height)
                    }
                }
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdClicked() {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }
        override fun onAdImpression() = Unit
        override fun onAdRatioUpdate(adRatio: AdRatio) = Unit
        // Going fullscreen is reported as a pause, like a click but without the click event.
        override fun onAdExpandedToFullscreen() = notifyListenerPauseForAd()
        override fun onAdCollapsedFromFullscreen() = Unit
        override fun onAdClosed() = Unit
        // Both error callbacks report a load failure carrying the SDK's message.
        override fun onAdError(errorCode: Int, message: String) {
            notifyListenerThatAdFailedToLoad(message)
        }
        override fun onFailToReceiveAd(message: String) {
            notifyListenerThatAdFailedToLoad(message)
        }

        override fun adOpportunityTrackerView(adOpportunityTrackerView: AdOpportunityTrackerView) = Unit
    }
}
