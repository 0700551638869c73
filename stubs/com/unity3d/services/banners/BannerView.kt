// Stand-in for the Unity Ads SDK's banner view, written from how this project calls it.
package com.unity3d.services.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View

class UnityBannerSize(width: Int, height: Int)

class BannerErrorInfo(val errorMessage: String)

/**
 * The size is ignored; the real banner requests an ad of that size.
 */
class BannerView(activity: Activity, private val placementId: String, size: UnityBannerSize) : View(activity) {
    interface IListener {
        fun onBannerLoaded(bannerAdView: BannerView)
        fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo)
        fun onBannerShown(bannerAdView: BannerView)
        fun onBannerClick(bannerAdView: BannerView)
        fun onBannerLeftApplication(bannerAdView: BannerView)
    }

    var listener: IListener? = null

    fun load() {
        Handler(Looper.getMainLooper()).post {
            if (placementId.contains("nofill")) listener?.onBannerFailedToLoad(this, BannerErrorInfo("No fill")) else listener?.onBannerLoaded(this)
        }
    }

    fun destroy() {
        listener = null
    }
}
