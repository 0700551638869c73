/*
 * Shows an Amazon header-bidding interstitial in two steps: AmazonHBHelper first obtains a bid,
 * and on success the bid's price and creative id are stored and a DTBAdInterstitial is created and
 * fetched with the bid info. The interstitial's listener then reports loaded, failed, shown and
 * click events back to the base class, and showInternal presents the held interstitial.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.view.View
import com.amazon.device.ads.DTBAdInterstitial
import com.amazon.device.ads.DTBAdInterstitialListener
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBHelper

internal class AmazonHBFullscreen : FullscreenAd() {

    private var interstitial: DTBAdInterstitial? = null
    /**
     * Set only when a bid succeeds, always in USD; it is not cleared by unloadInternal.
     */
    private var price: Ad.Price? = null

    override fun getPrice(): Ad.Price? {
        return price
    }

    private var creativeId: String? = null

    /**
     * Returns whatever the helper returns for starting the bid; the actual load result arrives
     * later through the listener.
     */
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?) : Boolean {
        return AmazonHBHelper.load(activity, adId, true, 0, 0, object : AmazonHBHelper.LoadListener {
            override fun onFailed(reason: String) {
                notifyListenerThatAdFailedToLoad(reason)
            }

            override fun onSucceeded(bidInfo: String, price: Double, creativeId: String?) {
                this@AmazonHBFullscreen.price = Ad.Price(price, PriceInfo.Currency.USD)
                this@AmazonHBFullscreen.creativeId = creativeId
                // The interstitial is created only after the bid, and its onAdLoaded, not the bid
                // success, is what reports the ad as loaded.
                interstitial = DTBAdInterstitial(activity, createListener())
                interstitial?.fetchAd(bidInfo)
            }
        })
    }

    private fun createListener(): DTBAdInterstitialListener {
        return object : DTBAdInterstitialListener {
            override fun onAdLoaded(adView: View) {
                notifyListenerThatAdWasLoaded()
            }

            /**
             * No reason is available from the SDK here, so the failure is reported with null.
             */
            override fun onAdFailed(adView: View) {
                notifyListenerThatAdFailedToLoad(null)
            }

            override fun onAdOpen(adView: View) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClosed(adView: View) {

            }

            override fun onAdClicked(adView: View?) {

            }

            /**
             * Clicks are reported when the user leaves the app rather than from onAdClicked, which
             * does nothing.
             */
            override fun onAdLeftApplication(adView: View?) {
                notifyListenerThatAdWasClicked()
            }

            override fun onImpressionFired(adView: View?) {

            }
        }
    }

    override fun unloadInternal() {
        interstitial = null
    }

    override fun showInternal(): Boolean {
        interstitial?.show()
        return true
    }

    /**
     * If no bid has succeeded, the text reads creativeId:null.
     */
    override fun getAdditionalInfo(): String {
        return "creativeId:$creativeId"
    }
}
