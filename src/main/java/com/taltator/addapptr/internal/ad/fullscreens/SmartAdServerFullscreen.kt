/*
 * Loads and shows a SmartAdServer interstitial as a fullscreen ad, in one of two ways chosen by
 * config.isRtaRule. Both start from a placement built from the site, page, format and target
 * values the helper prepares, plus the supply chain string. On the direct path an interstitial
 * manager loads the placement at once. On the bidding path a bidding manager first fetches a bid;
 * its response supplies the price and is then handed to a new interstitial manager that loads it.
 * Either way the same interstitial listener reports load, show and click events, and showInternal
 * plays only a READY ad.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.equativ.displaysdk.ad.interstitial.SASInterstitialManager
import com.equativ.displaysdk.bidding.SASBiddingAdFormatType
import com.equativ.displaysdk.bidding.SASBiddingAdResponse
import com.equativ.displaysdk.bidding.SASBiddingCurrency
import com.equativ.displaysdk.bidding.SASBiddingManager
import com.equativ.displaysdk.exception.SASException
import com.equativ.displaysdk.model.SASAdInfo
import com.equativ.displaysdk.model.SASAdPlacement
import com.equativ.displaysdk.model.SASAdStatus
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult

internal class SmartAdServerFullscreen : FullscreenAd() {

    private var interstitialManager: SASInterstitialManager? = null

    /**
     * Stays null unless the bidding path received a bid, so only that path reports a price.
     */
    override fun getPrice() = price

    private var price: Ad.Price? = null

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val smartAdServerArgumentsResult = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(activity, adId, targetingInformation, supplyChainData)
        // A preparation error is reported as a load failure and loadInternal returns false, so no
        // placement is built.
        if (smartAdServerArgumentsResult is ActionResult.Error) {
            notifyListenerThatAdFailedToLoad(smartAdServerArgumentsResult.message)
            return false
        }
        smartAdServerArgumentsResult as ActionResult.Success

        val args = smartAdServerArgumentsResult.value

        val adPlacement = SASAdPlacement(
            args.siteId,
            args.pageId,
            args.formatId,
            args.target
        )

        adPlacement.setSupplyChainObjectString(args.supplyChainObject)

        if (config.isRtaRule) {
            // Bids are requested in USD. The real load waits for the bidding listener, so
            // loadInternal returns true before any ad exists.
            val biddingManager = SASBiddingManager(activity, adPlacement, SASBiddingAdFormatType.INTERSTITIAL, SASBiddingCurrency.USD)
            biddingManager.setBiddingManagerListener(createSasBiddingManagerListener())
            biddingManager.loadAd()
        } else {
            interstitialManager = SASInterstitialManager(activity, adPlacement).also {
                it.setInterstitialManagerListener(createInterstitialListener())
                it.loadAd()
            }
        }
        return true
    }

    private fun createInterstitialListener() = object : SASInterstitialManager.InterstitialManagerListener {
        override fun onInterstitialAdLoaded(adInfo: SASAdInfo) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onInterstitialAdFailedToLoad(exception: SASException) {
            notifyListenerThatAdFailedToLoad(exception.message)
        }

        override fun onInterstitialAdShown() {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        // A show failure ends the ad through the fallback dismissal; closing is not passed on, as
        // the app's Activity resuming reports it.
        override fun onInterstitialAdFailedToShow(exception: SASException) {
            fallbackNotifyListenerThatAdWasDismissed()
        }

        override fun onInterstitialAdClosed() {
            // Ignore
        }

        override fun onInterstitialAdClicked() {
            notifyListenerThatAdWasClicked()
        }
    }

    private fun createSasBiddingManagerListener() = object : SASBiddingManager.BiddingManagerListener {
        override fun onBiddingManagerAdLoaded(sasBiddingAdResponse: SASBiddingAdResponse) {
            // Maps the bid currency onto PriceInfo. USD and EUR keep their value and any other
            // currency becomes UNKNOWN; for example, a 1.5 CPM bid in EUR yields Price(1.5, EUR).
            val currency = when (sasBiddingAdResponse.price.currency) {
                SASBiddingCurrency.USD -> PriceInfo.Currency.USD
                SASBiddingCurrency.EUR -> PriceInfo.Currency.EUR
                else -> PriceInfo.Currency.UNKNOWN
            }
            price = Ad.Price(sasBiddingAdResponse.price.cpm, currency)
            // Builds the manager from the bid response rather than the placement, using the base
            // ad's activity. It loads with the same listener as the direct path.
            interstitialManager = SASInterstitialManager(activity, sasBiddingAdResponse).also {
                it.setInterstitialManagerListener(createInterstitialListener())
                it.loadAd()
            }
        }

        override fun onBiddingManagerAdFailedToLoad(e: SASException) {
            notifyListenerThatAdFailedToLoad(e.message)
        }
    }

    override fun showInternal() = interstitialManager?.let {
        if (it.adStatus == SASAdStatus.READY) {
            it.show()
            true
        } else false
    } ?: false

    /**
     * Clearing the reference after onDestroy makes a later showInternal return false instead of
     * using the destroyed manager.
     */
    override fun unloadInternal() {
        interstitialManager?.onDestroy()
        interstitialManager = null
    }
}
