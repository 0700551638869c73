// Stand-in for the Equativ display SDK's banner view, written from how this project calls it.
package com.equativ.displaysdk.ad.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.equativ.displaysdk.bidding.SASBiddingAdResponse
import com.equativ.displaysdk.exception.SASException
import com.equativ.displaysdk.model.SASAdInfo
import com.equativ.displaysdk.model.SASAdPlacement

/**
 * Every load here succeeds, whatever the placement, with ad info built from null.
 */
class SASBannerView(context: Context) : View(context) {
    interface BannerListener {
        fun onBannerAdLoaded(adInfo: SASAdInfo)
        fun onBannerAdFailedToLoad(exception: SASException)
        fun onBannerAdClicked()
        fun onBannerAdExpanded()
        fun onBannerAdRequestClose()
        fun onBannerAdCollapsed()
    }

    var bannerListener: BannerListener? = null

    fun loadAd(placement: SASAdPlacement) {
        Handler(Looper.getMainLooper()).post { bannerListener?.onBannerAdLoaded(SASAdInfo(null)) }
    }

    fun loadAd(response: SASBiddingAdResponse) = loadAd(response.placement)

    fun onDestroy() {
        bannerListener = null
    }
}
