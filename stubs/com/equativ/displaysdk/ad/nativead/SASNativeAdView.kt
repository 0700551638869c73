// Stand-in for the Equativ display SDK's native ad view, written from how this project calls it.
package com.equativ.displaysdk.ad.nativead

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.equativ.displaysdk.exception.SASException
import com.equativ.displaysdk.model.SASAdInfo
import com.equativ.displaysdk.model.SASAdPlacement
import com.equativ.displaysdk.model.SASNativeAdAssets

/**
 * Every native load here succeeds, whatever the placement, with assets built from that placement.
 */
class SASNativeAdViewBinder

class SASNativeAdView(context: Context) : View(context) {
    interface NativeAdListener {
        fun onNativeAdLoaded(adInfo: SASAdInfo, nativeAdAssets: SASNativeAdAssets)
        fun onNativeAdViewBinderRequested(assets: SASNativeAdAssets): SASNativeAdViewBinder? = null
        fun onNativeAdFailedToLoad(exception: SASException)
        fun onNativeAdClicked()
        fun onNativeAdRequestClose()
    }

    private var listener: NativeAdListener? = null

    fun setNativeAdListener(listener: NativeAdListener?) {
        this.listener = listener
    }

    fun loadAd(placement: SASAdPlacement) {
        Handler(Looper.getMainLooper()).post { listener?.onNativeAdLoaded(SASAdInfo(null), SASNativeAdAssets(placement)) }
    }

    fun onDestroy() {
        listener = null
    }
}
