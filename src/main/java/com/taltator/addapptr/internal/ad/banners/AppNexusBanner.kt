/*
 * Loads a Xandr (AppNexus) banner for the ad framework. loadInternal first initialises the SDK and
 * consent through the helper. It then splits the configured ad id into a placement or inventory
 * code plus optional sizes, builds a BannerAdView inside a FrameLayout, and starts the request.
 * The listener from createAdListener records the creative size and price on success and forwards
 * failures, clicks and collapses to the base class notifications. pause, resume and unloadInternal
 * act on the stored view, which is assigned just before loadAd.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdSize
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

internal class AppNexusBanner : BannerAd() {

    private var bannerFrame: FrameLayout? = null
    private var banner: BannerAdView? = null

    /**
     * Filled only for multi-size banners, from the creative's actual width and height once the ad
     * loads.
     */
    private var adCustomSize: CustomSize? = null
    override fun getCustomSize(): CustomSize? = adCustomSize

    /**
     * Set on each successful load from the response CPM, always in USD.
     */
    private var adPrice: Ad.Price? = null
    override fun getPrice(): Ad.Price? = adPrice

    /**
     * Becomes true only when the ad id carries sizes and BannerSize.MultipleSizes was requested.
     * The listener reads it to decide whether to record the creative size.
     */
    private var usesMultipleSizes = false

    /**
     * Exposes the wrapping frame rather than the SDK view. It stays null until loadInternal gets
     * past validation.
     */
    override fun getBannerView(): View? = bannerFrame

    /**
     * Returns false after notifying a load failure, on an init error or a size mismatch. Returns
     * true once loadAd has been called; the outcome then arrives through the listener.
     */
    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        // member id returned by the helper, if any; without it the ad id is used as placement id
        val appNexusMemberId: Int?
        when (val result = AppNexusHelper.initAndReconfigureConsent(activity, config.extraInfo)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad("Failed to initialise Xandr(AppNexus) SDK: ${result.message}")
                return false
            }
            is ActionResult.Success -> {
                // A null success value leaves the member id null, so the placement-id path is used
                // below.
                appNexusMemberId = result.value
            }
        }

        // For example, "123:300x250:320x50" gives ["123", "300x250", "320x50"]. The first entry is
        // the ad id and every later entry is a size.
        val adIds = adId.split(":").toTypedArray()

        val appNexusAdId = adIds[0]
        val adSizes = mutableListOf<AdSize>()

        // Sizes must be present exactly when MultipleSizes is requested. A mismatch in either
        // direction fails the load.
        if (adIds.size > 1) {
            if (size != BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Obtained config with multiple banner sizes for fixed-size banner."))
                }
                notifyListenerThatAdFailedToLoad("Obtained config with multiple banner sizes for fixed-size banner.")
                return false
            } else {
                usesMultipleSizes = true
                try {
                    for (i in 1 until adIds.size) {
                        // "300x250" becomes AdSize(300, 250). A missing "x" part or a non-numeric
                        // value throws, and the catch below turns that into a load failure.
                        val sizeArray = adIds[i].split("x").toTypedArray()
                        val w = sizeArray[0].toInt()
                        val h = sizeArray[1].toInt()
                        adSizes.add(AdSize(w, h))
                    }
                } catch (e: java.lang.Exception) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(Log.ERROR, Logger.formatMessage(this, "Exception when parsing banner sizes for AppNexus: ${e.message}"))
                    }
                    notifyListenerThatAdFailedToLoad("Exception when parsing banner sizes")
                    return false
                }
            }
        } else {
            if (size == BannerSize.MultipleSizes) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Obtained config without banner sizes for multi-size banner."))
                }
                notifyListenerThatAdFailedToLoad("Obtained config without banner sizes for multi-size banner.")
                return false
            }
        }

        val banner = BannerAdView(activity)
        // With a member id the ad id is sent as an inventory code; otherwise it is used as the
        // placement id.
        if (appNexusMemberId != null) {
            banner.setInventoryCodeAndMemberID(appNexusMemberId, appNexusAdId)
        } else {
            banner.placementID = appNexusAdId
        }
        banner.clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER
        banner.adListener = createAdListener()

        // Applied only when the option is configured; otherwise the SDK default is left as is.
        AdNetworkConfigurationsHelper.getAdNetworkOptions()?.appNexusOptions?.supportVideoBanner?.let {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found value: $it for AppNexus video banners setting in configuration object."))
            }
            banner.setAllowVideoDemand(it)
        }

        AdNetworkConfigurationsHelper.getAdNetworkOptions()?.appNexusOptions?.supportNativeBanner?.let {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Found value: $it for AppNexus native banners setting in configuration object."))
            }
            banner.setAllowNativeDemand(it)
            // One flag both allows native demand and lets the banner render it.
            banner.enableNativeRendering(it)
        }

        // These are global SDK settings, so they affect every AppNexus view, not just this banner.
        SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled())
        LocationUtils.getLocation()?.let {
            SDKSettings.setLocation(it)
        }

        AppNexusHelper.setUpTargeting(banner, targetingInformation)

        var params: FrameLayout.LayoutParams
        // The creative size is unknown until load, so the view wraps its content instead of
        // getting fixed dimensions.
        if (usesMultipleSizes) {
            banner.setAdSizes(adSizes)
            params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            )
        } else {
            var width = size.width
            var height = size.height
            // A width of 768 is requested as 728 and a height of 53 as 50. For example, 768x90
            // becomes 728x90, and the dp-to-pixel layout uses the adjusted values.
            if (width == 768) {
                width = 728
            }
            if (height == 53) {
                height = 50
            }
            banner.setAdSize(width, height)

            params = FrameLayout.LayoutParams(
                    Utils.convertDpToPixel(activity, width),
                    Utils.convertDpToPixel(activity, height)
            )
        }
        bannerFrame = FrameLayout(activity).apply {
            addView(banner, params)
        }

        // disable the SDK's own auto refresh
        banner.autoRefreshInterval = 0

        banner.setGpid(gpid)

        // Stored before loadAd so that pause, resume and unload reach the view even while the
        // request is in flight.
        this.banner = banner
        banner.loadAd()

        return true
    }

    private fun createAdListener(): AdListener {
        return object : AdListener {
            override fun onAdLoaded(adView: AdView) {
                @Suppress("DEPRECATION")
                if (usesMultipleSizes) {
                    // Width and height come from the served creative, which can be any of the
                    // sizes parsed in loadInternal.
                    adCustomSize = CustomSize(adView.creativeWidth, adView.creativeHeight, false)
                }
                // The CPM is read from the response info of the view that just loaded.
                adPrice = Ad.Price(adView.adResponseInfo.cpm, PriceInfo.Currency.USD)
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdRequestFailed(adView: AdView, resultCode: ResultCode) {
                notifyListenerThatAdFailedToLoad("Ad request failed: ${resultCode.message}")
            }

            override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {
            }

            /**
             * An expansion is reported like a click: first the pause notification, then the click.
             */
            override fun onAdExpanded(adView: AdView) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdCollapsed(adView: AdView) {
                // Collapsing the expanded ad is reported through the fallback dismissal path.
                fallbackNotifyListenerThatAdWasDismissed()
            }

            override fun onAdClicked(adView: AdView) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClicked(adView: AdView, url: String) {
            }

            override fun onAdImpression(adView: AdView?) {
            }

            override fun onLazyAdLoaded(adView: AdView) {
            }
        }
    }

    override fun pause() {
        super.pause()
        banner?.activityOnPause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        banner?.activityOnResume()
    }

    /**
     * Clearing the reference turns later pause and resume calls into no-ops.
     */
    override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }

    /**
     * Yields "creativeId:null" when there is no banner or no response yet.
     */
    override fun getAdditionalInfo(): String = "creativeId:${banner?.adResponseInfo?.creativeId}"
}
