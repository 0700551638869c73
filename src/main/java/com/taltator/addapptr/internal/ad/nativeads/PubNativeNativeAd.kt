/*
 * Requests one native ad from the HyBid (PubNative) SDK and exposes its text, image and icon URLs
 * through the shared NativeAd contract. loadInternal has PubNativeHelper initialize the SDK and
 * turn adId into a zone id; an init failure returns false at once, while success fires an
 * asynchronous request whose listener stores the ad or reports the error. Click tracking begins
 * only in attachToLayout and ends in unloadInternal, which also drops the ad.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.PubNativeHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import net.pubnative.lite.sdk.models.NativeAd.Listener
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest.RequestListener
import net.pubnative.lite.sdk.models.NativeAd as PHNativeAd

internal class PubNativeNativeAd : NativeAd() {

    private var nativeAd: PHNativeAd? = null

    override fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean {
        // On Success the value is the zone id used for the request; on Error its message is only
        // logged.
        val initResult = PubNativeHelper.initAndExtractZoneId(activity.application, adId)
        when (initResult) {
            is ActionResult.Success -> {
                HyBidNativeAdRequest().load(initResult.value, createRequestListener())
            }
            is ActionResult.Error -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(
                        Log.ERROR,
                        Logger.formatMessage(javaClass, "Failed to initialize PubNative library: ${initResult.message}")
                    )
                }
                // False tells the caller that no request was sent, so neither request callback
                // will follow.
                return false
            }
        }

        return true
    }

    override fun unloadInternal() {
        super.unloadInternal()
        nativeAd?.stopTracking()
        // Clearing the reference makes isReady false and every property null again.
        nativeAd = null
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // If no ad has loaded yet the call is skipped, so no clicks are reported for this layout.
        nativeAd?.startTracking(layout, ctaView, createListener())
    }

    private fun createRequestListener(): RequestListener {
        return object : RequestListener {
            override fun onRequestSuccess(ad: PHNativeAd?) {
                nativeAd = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onRequestFail(throwable: Throwable?) {
                // A null throwable or message yields the text "error code: null".
                notifyListenerThatAdFailedToLoad("error code: ${throwable?.localizedMessage}")
            }
        }
    }

    private fun createListener(): Listener {
        return object : Listener {
            /**
             * Impressions are not forwarded to the listener.
             */
            override fun onAdImpression(ad: PHNativeAd?, view: View?) {
            }

            override fun onAdClick(ad: PHNativeAd?, view: View?) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }

    internal override fun getAdditionalInfo(): String? {
        // Null when no ad is loaded; a creative id of 123 yields "creativeId:123".
        return nativeAd?.let { "creativeId:${it.creativeId}" }
    }

    override val isReady: Boolean
        get() = nativeAd != null

    override val title: String?
        get() = nativeAd?.title

    override val description: String?
        get() = nativeAd?.description

    override val callToAction: String?
        get() = nativeAd?.callToActionText

    override val imageUrl: String?
        get() = nativeAd?.bannerUrl

    override val iconUrl: String?
        get() = nativeAd?.iconUrl

    override val isExpired: Boolean
        get() = false

    override val advertiser: String?
        get() = null
}
