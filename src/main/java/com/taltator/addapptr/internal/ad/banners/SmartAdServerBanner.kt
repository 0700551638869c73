/*
 * Requests a banner from the Equativ display SDK in one of two ways: directly with a placement,
 * or, when the config marks a real-time-auction rule, by first obtaining a bid through
 * SASBiddingManager and then loading the banner from that bidding response. loadInternal builds
 * the placement from helper-prepared arguments and creates the view with its listener before any
 * request. The bidding path records the cleared price for getPrice. The banner listener derives a
 * custom size for multi-size requests and forwards load, failure and click events, and
 * unloadInternal destroys the view and drops it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.ViewGroup
import com.equativ.displaysdk.ad.banner.SASBannerView
import com.equativ.displaysdk.bidding.SASBiddingAdFormatType
import com.equativ.displaysdk.bidding.SASBiddingAdResponse
import com.equativ.displaysdk.bidding.SASBiddingCurrency
import com.equativ.displaysdk.bidding.SASBiddingManager
import com.equativ.displaysdk.exception.SASException
import com.equativ.displaysdk.model.SASAdInfo
import com.equativ.displaysdk.model.SASAdPlacement
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Utils
import kotlin.math.roundToInt

internal class SmartAdServerBanner : BannerAd() {

    /**
     * Created in loadInternal and released in unloadInternal; callbacks load into it through a
     * safe call, so nothing is loaded once it has been cleared.
     */
    private var bannerView: SASBannerView? = null

    /**
     * Set when MultipleSizes is requested; it makes onBannerAdLoaded compute customSize.
     */
    private var usesMultipleSizes = false
    private var customSize: CustomSize? = null
    /**
     * Filled only on the real-time-auction path, from the winning bid; it stays null for direct
     * loads.
     */
    private var price: Price? = null

    override fun getCustomSize(): CustomSize? = customSize

    override fun getBannerView() = bannerView

    override fun getPrice(): Price? = price

    override fun loadInternal(
        activity: Activity, adId: String, size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String, gpid: String?
    ): Boolean {
        // let is inline, so the return false in the Error branch leaves loadInternal itself after
        // the failure is reported.
        val arguments = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(
            activity, adId, targetingInformation, supplyChainData
        ).let { result ->
            when (result) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(result.message)
                    return false
                }
                is ActionResult.Success -> {
                    result.value
                }
            }
        }

        if (size == BannerSize.MultipleSizes) {
            usesMultipleSizes = true
        }
        val placement = SASAdPlacement(
            arguments.siteId, arguments.pageId, arguments.formatId, arguments.target
        ).apply { supplyChainObjectString = arguments.supplyChainObject }
        // The listener is attached before either loadAd call, so no load result can arrive
        // unobserved.
        bannerView = SASBannerView(activity).apply { bannerListener = createListener() }

        // Real-time auction: fetch a bid first, the banner is loaded with the bidding response
        if (config.isRtaRule) {
            val biddingManager = SASBiddingManager(
                activity, placement, SASBiddingAdFormatType.BANNER, SASBiddingCurrency.USD
            )
            biddingManager.biddingManagerListener = createSasBiddingManagerListener()
            biddingManager.loadAd()
        } else {
            bannerView?.loadAd(placement)
        }

        return true
    }

    private fun createSasBiddingManagerListener() =
        object : SASBiddingManager.BiddingManagerListener {
            override fun onBiddingManagerAdLoaded(response: SASBiddingAdResponse) {
                val currency = when(response.price.currency) {
                    SASBiddingCurrency.USD -> PriceInfo.Currency.USD
                    SASBiddingCurrency.EUR -> PriceInfo.Currency.EUR
                    else -> PriceInfo.Currency.UNKNOWN
                }
                // A currency other than USD or EUR keeps its CPM but is tagged UNKNOWN.
                price = Price(response.price.cpm, currency)
                bannerView?.loadAd(response)
            }

            override fun onBiddingManagerAdFailedToLoad(e: SASException) {
                notifyListenerThatAdFailedToLoad(e.message)
            }
        }

    private fun createListener() = object : SASBannerView.BannerListener {

        override fun onBannerAdLoaded(adInfo: SASAdInfo) {
            if (usesMultipleSizes) {
                // Without an aspect ratio the banner fills the width and wraps its content. With
                // one, it spans the full screen width and the height follows: a width of 1080 px
                // and a ratio of 0.15625 give 168.75, rounded to 169 px.
                customSize = if (adInfo.aspectRatio == null) {
                    CustomSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                } else {
                    val width = Utils.screenSizePx(activity).x
                    // The !! repeats the null check above because a property of an SDK class
                    // cannot be smart-cast.
                    val height = (width * adInfo.aspectRatio!!).roundToInt()
                    CustomSize(width, height, true)
                }
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onBannerAdFailedToLoad(exception: SASException) {
            notifyListenerThatAdFailedToLoad(exception.message)
        }

        override fun onBannerAdClicked() {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onBannerAdExpanded() = Unit
        override fun onBannerAdRequestClose() = Unit
        override fun onBannerAdCollapsed() = Unit
    }

    /**
     * Destroys the SDK view before dropping the reference, so getBannerView returns null
     * afterwards.
     */
    override fun unloadInternal() {
        bannerView?.onDestroy()
        bannerView = null
    }
}
