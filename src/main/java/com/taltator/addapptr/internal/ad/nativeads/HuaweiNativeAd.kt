/*
 * Loads one native ad through Huawei's ads SDK and exposes its text, icon and video flag through
 * the shared NativeAd contract. loadInternal first rewrites the SDK-wide request options from the
 * current consent state, then starts an asynchronous load whose two listeners either store the ad
 * or report the failure. Every property reads from the stored ad, so they all return null and
 * isReady stays false until the loaded callback has run. Showing the ad depends on attachToLayout
 * receiving a Huawei NativeView as the layout.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.NonPersonalizedAd
import com.huawei.hms.ads.RequestOptions
import com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.huawei.hms.ads.nativead.NativeView
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.module.Logger

internal class HuaweiNativeAd : NativeAd() {

    private var loadedNativeAd: com.huawei.hms.ads.nativead.NativeAd? = null
    /**
     * Changed only by the loaded callback, which sets it to VIDEO when the ad carries video; no
     * shown code sets it back.
     */
    private var type: Type = Type.UNKNOWN

    override fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean {
        HwAds.init(activity)
        var requestOptions: RequestOptions

        // TCF v2 consent string is handed to Huawei; otherwise the network's non-IAB consent decides personalization
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            // Each branch starts from HwAds.getRequestOptions(), so other globally set fields
            // carry over and only consent and personalization are replaced.
            requestOptions = HwAds.getRequestOptions().toBuilder()
                .setConsent(ConsentHelper.getConsentString()).setNonPersonalizedAd(NonPersonalizedAd.ALLOW_ALL).build()
        } else if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(
                config.network
            ) == NonIABConsent.WITHHELD
        ) {
            requestOptions = HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(NonPersonalizedAd.ALLOW_NON_PERSONALIZED).build()
        } else {
            requestOptions = HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(NonPersonalizedAd.ALLOW_ALL).build()
        }

        // These options are global to the SDK, so they also apply to any later Huawei request;
        // they have to be set before loadAd below to affect this one.
        HwAds.setRequestOptions(requestOptions)

        val adConfiguration = NativeAdConfiguration.Builder().build()
        val adLoader =
            NativeAdLoader.Builder(activity, adId).setNativeAdLoadedListener(createNativeAdLoadedListener())
                .setAdListener(createAdListener()).setNativeAdOptions(adConfiguration)
                .build()
        adLoader.loadAd(AdParam.Builder().build())

        // True only means the request was started; success or failure arrives later through the
        // two listeners.
        return true
    }

    override fun unloadInternal() {
        super.unloadInternal()
        loadedNativeAd?.destroy()
        loadedNativeAd = null
    }

    override val isReady: Boolean
        get() = loadedNativeAd != null

    override val title: String?
        get() = loadedNativeAd?.title

    override val description: String?
        get() = loadedNativeAd?.description

    override val callToAction: String?
        get() = loadedNativeAd?.callToAction

    override val imageUrl: String?
        get() = null

    /**
     * Builds the URL from the icon image's Uri, giving null if the ad, its icon or the Uri is
     * missing.
     */
    override val iconUrl: String?
        get() = loadedNativeAd?.icon?.uri?.toString()

    override val advertiser: String?
        get() = loadedNativeAd?.adSource

    override val adType: Type
        get() = type

    override val brandingLogo: View?
        get() = null

    override val isExpired: Boolean
        get() = false

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)
        // Any other layout type is only logged, so the base attach has run but the ad is never
        // bound to a view.
        if (layout !is NativeView) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(this, "Failed to attach Huawei Native Ad to layout. Passed views do not match Huawei requirements.")
                )
            }
            return
        }

        layout.setNativeAd(loadedNativeAd)
    }

    private fun createNativeAdLoadedListener(): NativeAdLoadedListener {
        // The ad is stored before notifying, so isReady and the text properties already answer
        // when the listener hears of the load.
        return NativeAdLoadedListener { nativeAd ->
            loadedNativeAd = nativeAd
            if (nativeAd.videoOperator.hasVideo()) {
                type = Type.VIDEO
            }
            notifyListenerThatAdWasLoaded()
        }
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {
            override fun onAdFailed(errorCode: Int) {
                notifyListenerThatAdFailedToLoad("error code: $errorCode")
                super.onAdFailed(errorCode)
            }

            override fun onAdClicked() {
                // The pause notice goes out before the click notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
                super.onAdClicked()
            }
        }
    }
}
