/*
 * Loads an Amazon header-bidding banner in two stages: AmazonHBHelper first requests a bid at the
 * adjusted size, and on success the class records the bid price in USD, wraps a new DTBAdView in a
 * FrameLayout and fetches the creative with the returned bid info. The view's listener then
 * reports load, failure and clicks through the BannerAd notify methods, and unloading drops both
 * view references.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBHelper

internal class AmazonHBBanner : BannerAd() {

    private var bannerFrame: FrameLayout? = null
    private var adView: DTBAdView? = null

    private var price: Ad.Price? = null

    internal override fun getPrice(): Ad.Price? = price

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // Amazon only serves 728x90 and 320x50 for these sizes
        val width = if (size == BannerSize.Banner768x90) 728 else size.width
        // Each size changes at most one dimension: Banner768x90 asks for 728 wide with its own
        // height, Banner320x53 asks for 50 high with its own width, and any other size passes
        // through unchanged.
        val height = if (size == BannerSize.Banner320x53) 50 else size.height
        // The helper's Boolean result is returned directly as the outcome of loadInternal.
        return AmazonHBHelper.load(activity, adId, false, width, height, object : AmazonHBHelper.LoadListener {
            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            override fun onSucceeded(bidInfo: String, price: Double, creativeId: String?) {
                // The price stays null until a bid succeeds, so getPrice reports nothing before
                // then.
                this@AmazonHBBanner.price = Ad.Price(price, PriceInfo.Currency.USD)
                // The frame is what getBannerView returns, so that method yields null until a bid
                // has succeeded.
                bannerFrame = FrameLayout(activity)
                adView = DTBAdView(activity, createListener())
                bannerFrame?.addView(adView)
                // The load is reported only once the DTBAdView listener calls onAdLoaded, not when
                // the bid succeeds.
                adView?.fetchAd(bidInfo)
            }

        })
    }

    private fun createListener() = object : DTBAdBannerListener {
        override fun onAdLoaded(view: View?) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailed(view: View?) {
            notifyListenerThatAdFailedToLoad(null)
        }

        override fun onAdClicked(view: View?) {
            // no-op
        }

        // Leaving the application is what counts as a click here; the pause is signalled first,
        // and onAdClicked reports nothing.
        override fun onAdLeftApplication(view: View?) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onImpressionFired(view: View?) {
            // no-op
        }

        override fun onAdOpen(view: View?) {
            // no-op
        }

        override fun onAdClosed(view: View?) {
            // no-op
        }

    }

    /**
     * Clearing both fields makes getBannerView return null again after unloading.
     */
    override fun unloadInternal() {
        adView = null
        bannerFrame = null
    }

    override fun getBannerView() = bannerFrame

}
