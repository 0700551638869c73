// Stand-in for the Ogury SDK's banner, interstitial and thumbnail ads, written from how this project calls them.
package com.ogury.ad

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

private fun onMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}

class OguryAdError(message: String) : Exception(message)

enum class OguryBannerAdSize { SMALL_BANNER_320x50, MREC_300x250 }

interface OguryBannerAdViewListener {
    fun onAdClicked(adView: OguryBannerAdView)
    fun onAdClosed(adView: OguryBannerAdView)
    fun onAdError(adView: OguryBannerAdView, error: OguryAdError)
    fun onAdImpression(adView: OguryBannerAdView)
    fun onAdLoaded(adView: OguryBannerAdView)
}

class OguryBannerAdView(context: Context, private val adUnitId: String, size: OguryBannerAdSize) : View(context) {
    var listener: OguryBannerAdViewListener? = null

    fun load() = onMain {
        if (adUnitId.contains("nofill")) listener?.onAdError(this, OguryAdError("No fill")) else listener?.onAdLoaded(this)
    }

    fun destroy() {
        listener = null
    }
}

interface OguryInterstitialAdListener {
    fun onAdLoaded(ad: OguryInterstitialAd)
    fun onAdError(ad: OguryInterstitialAd, error: OguryAdError)
    fun onAdImpression(ad: OguryInterstitialAd)
    fun onAdClicked(ad: OguryInterstitialAd)
    fun onAdClosed(ad: OguryInterstitialAd)
}

class OguryInterstitialAd(context: Context, private val adUnitId: String) {
    private var adListener: OguryInterstitialAdListener? = null
    var isLoaded = false
        private set

    fun setListener(listener: OguryInterstitialAdListener) {
        adListener = listener
    }

    fun load() = onMain {
        if (adUnitId.contains("nofill")) {
            adListener?.onAdError(this, OguryAdError("No fill"))
        } else {
            isLoaded = true
            adListener?.onAdLoaded(this)
        }
    }

    /**
     * Impression and close fire at once, with nothing shown, even when no ad was loaded; the real
     * ad stays on screen until the user closes it.
     */
    fun show() = onMain {
        isLoaded = false
        adListener?.onAdImpression(this)
        adListener?.onAdClosed(this)
    }
}

interface OguryThumbnailAdListener {
    fun onAdLoaded(ad: OguryThumbnailAd)
    fun onAdError(ad: OguryThumbnailAd, error: OguryAdError)
    fun onAdImpression(ad: OguryThumbnailAd)
    fun onAdClicked(ad: OguryThumbnailAd)
    fun onAdClosed(ad: OguryThumbnailAd)
}

class OguryThumbnailAd(context: Context, private val adUnitId: String) {
    private var adListener: OguryThumbnailAdListener? = null
    var isLoaded = false
        private set

    fun setListener(listener: OguryThumbnailAdListener) {
        adListener = listener
    }

    fun load() = onMain {
        if (adUnitId.contains("nofill")) {
            adListener?.onAdError(this, OguryAdError("No fill"))
        } else {
            isLoaded = true
            adListener?.onAdLoaded(this)
        }
    }

    /**
     * The size limits are ignored; the real thumbnail uses them to bound its size.
     */
    fun load(maxWidth: Int, maxHeight: Int) = load()

    fun show(activity: Activity) = onMain {
        isLoaded = false
        adListener?.onAdImpression(this)
        adListener?.onAdClosed(this)
    }
}
