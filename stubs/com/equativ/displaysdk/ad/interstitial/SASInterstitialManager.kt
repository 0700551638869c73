// Stand-in for the Equativ display SDK's interstitial manager, written from how this project calls it.
package com.equativ.displaysdk.ad.interstitial

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.equativ.displaysdk.bidding.SASBiddingAdResponse
import com.equativ.displaysdk.exception.SASException
import com.equativ.displaysdk.model.SASAdInfo
import com.equativ.displaysdk.model.SASAdPlacement
import com.equativ.displaysdk.model.SASAdStatus

/**
 * Loads always succeed, and show reports shown then closed at once, even before a load. The real
 * manager reports a failure to show an ad that is not ready.
 */
class SASInterstitialManager(context: Context, val placement: SASAdPlacement) {
    constructor(context: Context, response: SASBiddingAdResponse) : this(context, response.placement)

    interface InterstitialManagerListener {
        fun onInterstitialAdLoaded(adInfo: SASAdInfo)
        fun onInterstitialAdFailedToLoad(exception: SASException)
        fun onInterstitialAdShown()
        fun onInterstitialAdFailedToShow(exception: SASException)
        fun onInterstitialAdClosed()
        fun onInterstitialAdClicked()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: InterstitialManagerListener? = null
    var adStatus = SASAdStatus.NOT_READY
        private set

    fun setInterstitialManagerListener(listener: InterstitialManagerListener) {
        this.listener = listener
    }

    fun loadAd() {
        handler.post {
            adStatus = SASAdStatus.READY
            listener?.onInterstitialAdLoaded(SASAdInfo(null))
        }
    }

    fun show() {
        handler.post {
            adStatus = SASAdStatus.NOT_READY
            listener?.onInterstitialAdShown()
            listener?.onInterstitialAdClosed()
        }
    }

    fun onDestroy() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }
}
