/*
 * Adapts the VISX SDK banner to the BannerAd contract. loadInternal parses the ad ID, maps the
 * requested size, gathers keyword targeting and builds a VisxAdManager with an ActionTracker as
 * its callback. Results arrive only through that tracker. On a response it stores the manager, its
 * ad container and the bid price; otherwise it reports a load failure. getBannerView and getPrice
 * return null until a response has arrived, pause and resume forward to the stored manager, and
 * unloadInternal drops the manager and view.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.text.TextUtils
import android.util.Size
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Logger
import com.yoc.visx.sdk.VisxAdManager
import com.yoc.visx.sdk.adview.tracker.ActionTracker

internal class YOCBanner : BannerAd() {

    /**
     * Set only by onAdResponseReceived; while it is null, pause and resume skip the SDK call.
     */
    private var visxAdManagerForBanner: VisxAdManager? = null
    private var bannerView: View? = null
    private var price: Ad.Price? = null

    override fun getBannerView(): View? {
        return bannerView
    }

    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // The ad ID needs at least three colon-separated parts, otherwise the load fails at once
        // and false is returned.
        val adIdComponents = adId.split(":")
        if (adIdComponents.size < 3) {
            if (Logger.isLoggable(android.util.Log.WARN)) {
                Logger.log(android.util.Log.WARN, Logger.formatMessage(this, "not enough arguments for YOC config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.")
            return false
        }
        // The VISX unit ID is the third part when there are exactly three parts and the fourth
        // otherwise: "a:b:c" gives "c", while "a:b:c:d" and "a:b:c:d:e" both give "d".
        val visxId = if (adIdComponents.size == 3) adIdComponents[2] else adIdComponents[3]

        // Banner320x53 shares the 320x50 size, and any other unlisted size fails the load before
        // the SDK is touched.
        val adSize = when (size) {
            BannerSize.Banner768x90 -> Size(728, 90)
            BannerSize.Banner300x250 -> Size(300, 250)
            BannerSize.Banner320x50, BannerSize.Banner320x53 -> Size(320, 50)
            else -> {
                notifyListenerThatAdFailedToLoad("Unsupported ad size requested.")
                return false
            }
        }

        val targetingParams = HashMap<String, String>()
        // Each keyword's values are joined with commas, so a key with values cars and news is sent
        // as "cars,news".
        targetingInformation?.keywordTargetingMap?.forEach { (key, values) ->
            targetingParams[key] = TextUtils.join(",", values)
        }

        // The SDK context is the ad's current activity, not the load parameter
        val builder = VisxAdManager.Builder()
        builder.context(this.activity)
        builder.callback(createActionTracker())
        builder.visxAdUnitID(visxId)
        builder.adSize(adSize)
        builder.fixedSize()
        if (targetingParams.isNotEmpty()) {
            builder.customTargetParams(targetingParams)
        }
        // The built manager is not kept here; the instance reaches the fields through
        // onAdResponseReceived, and returning true only means the request was set up.
        builder.build()

        return true
    }

    override fun unloadInternal() {
        visxAdManagerForBanner = null
        bannerView = null
    }

    override fun pause() {
        visxAdManagerForBanner?.pause()
        super.pause()
    }

    /**
     * The base class resumes first and the SDK manager second, the reverse of the order in pause.
     */
    override fun resume(activity: Activity) {
        super.resume(activity)
        visxAdManagerForBanner?.resume()
    }

    private fun createActionTracker(): ActionTracker {
        return object : ActionTracker() {
            override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {
                // Codes other than EUR and USD, such as GBP, become UNKNOWN, and the price value
                // is kept unchanged.
                val priceCurrency = when (currency) {
                    "EUR" -> PriceInfo.Currency.EUR
                    "USD" -> PriceInfo.Currency.USD
                    else -> PriceInfo.Currency.UNKNOWN
                }
                // The manager, view and price are stored before the loaded notification, so
                // listeners reacting to it can read getBannerView and getPrice.
                visxAdManagerForBanner = visxAdManager
                bannerView = visxAdManager.adContainer
                this@YOCBanner.price = Ad.Price(price, priceCurrency)
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdClicked() {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}
            override fun onAdResumeApplication() {}
            override fun onAdLeftApplication() {}
            override fun onVideoFinished() {}
            override fun stickyAdOpened(visxAdManager: VisxAdManager) {}
            override fun onLandingPageOpened(inExternalBrowser: Boolean) {}
            override fun onAdSizeChanged(width: Int, height: Int) {}
            override fun onInterstitialWillBeClosed() {}
            override fun onEffectChange(effect: String) {}
            override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {}
            override fun onAdClosed() {}
            override fun onAdViewable() {}
            override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}
            override fun stickyAdClosed(visxAdManager: VisxAdManager) {}
            override fun onLandingPageClosed() {}
            override fun onInterstitialClosed() {}

            override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
            }

            /**
             * The SDK message becomes the failure reason; errorCode and isFinal are not read.
             */
            override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, isFinal: Boolean) {
                notifyListenerThatAdFailedToLoad(message)
            }
        }
    }

}
