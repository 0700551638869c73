/*
 * Loads and shows a YOC VIS.X modal interstitial through the fullscreen ad base class.
 * loadInternal takes the unit ID from the colon-separated adId, turns keyword targeting into
 * comma-joined custom parameters, and builds a VisxAdManager. The ActionTracker callbacks on that
 * manager drive everything after the load. The manager is stored only when onAdLoadingFinished
 * fires, so showInternal returns false until then, while the response callback records the price
 * earlier. unloadInternal pauses and then stops whatever manager was stored.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log
import android.util.Size
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.module.Logger
import com.yoc.visx.sdk.VisxAdManager
import com.yoc.visx.sdk.adview.tracker.ActionTracker

internal class YOCFullscreen : FullscreenAd() {

    /**
     * Set only by the load-finished callback, not by the builder, so null means no load has
     * finished yet.
     */
    private var visxAdManagerForFullscreen: VisxAdManager? = null
    /**
     * Filled by onAdResponseReceived, and stays null if no priced response arrived.
     */
    private var priceValue: Ad.Price? = null
    override fun getPrice(): Ad.Price? = priceValue

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val configSplitted = adId.split(":")

        // An adId with fewer than three colon-separated parts, such as "a:b", fails right away and
        // the method returns false.
        if (configSplitted.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "Not enough arguments for YOC config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.")
            return false
        }

        // Three parts select the third and four or more select the fourth, so "a:b:c" gives "c"
        // and "a:b:c:d" gives "d"; any parts after the fourth are ignored.
        val visxAdUnitID = if (configSplitted.size == 3) configSplitted[2] else configSplitted[3]


        // Each targeting key maps to its words joined by commas, so "sport" with ["ski","golf"]
        // becomes "sport" -> "ski,golf".
        val customTargetParams = HashMap<String, String>()
        targetingInformation?.let {
            val keywordTargetingMap = it.keywordTargetingMap
            val values = keywordTargetingMap?.values
            values?.forEach { _ ->
                it.keywordTargetingMap!!.forEach { keyword ->
                    val key = keyword.key

                    val value = keyword.value.joinToString(separator = ",")
                    customTargetParams.put(key, value)
                }
            }
        }

        // The built manager is not kept here; the tracker receives it as a callback argument, and
        // the reference is stored there.
        VisxAdManager.Builder()
            .context(activity)
            .callback(createActionTracker())
            .visxAdUnitID(visxAdUnitID)
            .adSize(Size(320, 480))
            .interstitial()
            .apply {
                // Custom parameters are passed only when at least one keyword key exists.
                if (customTargetParams.isNotEmpty()) {
                    customTargetParams(customTargetParams)
                }
            }
            .build()
        // True means the request was started; success or failure arrives later through the
        // tracker.
        return true
    }

    override fun showInternal(): Boolean {
        // The pause and shown notifications are sent right after the show call, without waiting
        // for any SDK callback.
        visxAdManagerForFullscreen?.let {
            it.showModalInterstitial()
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
            return true
        }
        return false
    }

    override fun unloadInternal() {
        visxAdManagerForFullscreen?.pause()
        visxAdManagerForFullscreen?.stop()
    }

    private fun createActionTracker() = object: ActionTracker() {
        /* Called when an ad loading started.
         * */
        override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
        }
        /* Called when ad request procedure started.
         */
        override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
        }

        /* Receives the price value and currency code of the response.
         */
        override fun onAdResponseReceived(visxAdManager: VisxAdManager, price: Double, currency: String) {
            // Only the exact strings "USD" and "EUR" are recognised; anything else, including
            // "usd", becomes UNKNOWN.
            val priceCurrency: PriceInfo.Currency = when(currency) {
                "USD" -> PriceInfo.Currency.USD
                "EUR" -> PriceInfo.Currency.EUR
                else -> PriceInfo.Currency.UNKNOWN
            }
            priceValue = Ad.Price(price, priceCurrency)
        }
        /* Callback for success ad loading.
         */
        override fun onAdLoadingFinished(visxAdManager: VisxAdManager, message: String) {
            // Storing the manager here is what lets showInternal display the ad.
            visxAdManagerForFullscreen = visxAdManager
            notifyListenerThatAdWasLoaded()
        }
        /* Callback for failure ad loading
         */
        override fun onAdLoadingFailed(visxAdManager: VisxAdManager, message: String, errorCode: Int, isFinal: Boolean) {
            // errorCode and isFinal are not forwarded, so every failure reports only the message
            // text.
            notifyListenerThatAdFailedToLoad(message)
        }
        /* Callback on Ad click event.
         */
        override fun onAdClicked() {
            notifyListenerThatAdWasClicked()
        }
        /* Callback for interstitial closed event.
         */
        override fun onInterstitialClosed() {
        }
        /* Callback for interstitial will be close event.
         */
        override fun onInterstitialWillBeClosed() {
        }
        /* Callback on leaving app event.
         */
        override fun onAdLeftApplication() {
        }
        /* Callback on back to app event.
         */
        override fun onAdResumeApplication() {
        }
        /* Callback on main ad view size changed event.
         */
        override fun onAdSizeChanged(width: Int, height: Int) {
        }
        /* Callback on ad is viewable
         */
        override fun onAdViewable() {
        }

        override fun onAdClosed() {
        }

        override fun onVideoFinished() {
        }

        override fun stickyAdOpened(visxAdManager: VisxAdManager) {
        }

        override fun stickyAdWillBeClosed(visxAdManager: VisxAdManager) {
        }

        override fun stickyAdClosed(visxAdManager: VisxAdManager) {
        }

        override fun onLandingPageClosed() {
        }

        override fun onLandingPageOpened(inExternalBrowser: Boolean) {
        }

        override fun onEffectChange(effect: String) {
        }

    }

}
