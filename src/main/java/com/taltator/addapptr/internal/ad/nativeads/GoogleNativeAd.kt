/*
 * Shared loading and display logic for Google native ads. loadInternal sets the child-directed
 * tag, builds an AdLoader with a click/failure listener and AdChoices options, and hands it to the
 * subclass's prepareRequestAndPerformLoad, which builds the request and starts the load. The load
 * callback stores the ad, which makes isReady true and feeds the asset getters, and registers a
 * paid-event listener that reports impressions. attachToLayout binds the stored ad into a
 * NativeAdView, and unloadInternal destroys both the ad and the view and clears them.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation

internal abstract class GoogleNativeAd : NativeAd() {

    /**
     * Set only by the loaded listener and cleared in unloadInternal. While it is null, isReady is
     * false and every asset getter returns null.
     */
    private var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
    /**
     * Kept so that unloadInternal can destroy it. It is stored whenever the layout is a
     * NativeAdView, even if no ad is loaded yet.
     */
    private var nativeAdView: NativeAdView? = null

    /**
     * Ads of this type never report themselves as expired.
     */
    override val isExpired: Boolean
        get() = false

    override val isReady: Boolean
        get() = nativeAd != null

    override val title: String?
        get() = nativeAd?.headline

    override val description: String?
        get() = nativeAd?.body

    override val callToAction: String?
        get() = nativeAd?.callToAction

    override val imageUrl: String?
        get() = if (nativeAd != null && nativeAd!!.images.isNotEmpty() && nativeAd!!.images[0].uri != null) {
            nativeAd!!.images[0].uri.toString()
        } else {
            null
        }

    override val iconUrl: String?
        get() = nativeAd?.icon?.uri?.toString()

    override val brandingLogo: View?
        get() = null

    override val advertiser: String?
        get() = nativeAd?.advertiser

    protected abstract fun prepareRequestAndPerformLoad(
        targetingInformation: TargetingInformation?,
        loader: AdLoader
    )

    override fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean {
        // The existing global configuration is copied, so other settings are kept and only the
        // child-directed tag changes.
        val requestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForChildDirectedTreatment(

                if (ChildNetworkStopList.isChildDirected)
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            ).build()

        // This writes the process-wide MobileAds configuration, so the tag also applies to every
        // later Google request, not just this load.
        MobileAds.setRequestConfiguration(requestConfiguration)

        // strip the 7-character "Native:"/"native:" prefix from the ad id
        val fixedAdId = if (adId.startsWith("Native:") || adId.startsWith("native:")) {
            // For example, "Native:abc" becomes "abc". Other casings, such as "NATIVE:", are left
            // unchanged.
            adId.substring(7)
        } else {
            adId
        }

        val builder = AdLoader.Builder(activity, fixedAdId)
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    notifyListenerThatAdFailedToLoad(loadAdError.message)
                }

                // Opening the ad is treated both as a pause and as a click, in that order.
                override fun onAdOpened() {
                    super.onAdOpened()
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            })
        // Native ad options are set only when a position is configured; otherwise the loader keeps
        // the SDK's default placement.
        adChoicesIconPosition?.let { position ->
            builder.withNativeAdOptions(createNativeAdOptions(position))
        }

        builder.forNativeAd(createOnNativeAdLoadedListener())
        val adLoader = builder.build()

        prepareRequestAndPerformLoad(targetingInformation, adLoader)
        // Returning true only means the request was handed off. Success or failure arrives later
        // through the listeners.
        return true
    }

    private fun createOnNativeAdLoadedListener(): com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener {
        return com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener { ad ->
            nativeAd = ad
            // The ad is stored before listeners are notified, so they already see isReady as true
            // and can read the assets.
            notifyListenerThatAdWasLoaded()
            nativeAd?.setOnPaidEventListener {
                // valueMicros is divided by 1000, so 2,500,000 becomes 2500.0.
                val value = it.valueMicros.toDouble() / 1000
                val currencyCode = it.currencyCode
                val precision = GoogleHelper.aatKitPrecisionFrom(it.precisionType)
                notifyListenerNetworkImpression(AATKitNetworkImpression(value, currencyCode, precision))
            }
        }
    }

    private fun createNativeAdOptions(position: AATKit.AdChoicesIconPosition): NativeAdOptions {
        return when (position) {
            AATKit.AdChoicesIconPosition.TOP_LEFT ->
                NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                    .build()
            AATKit.AdChoicesIconPosition.BOTTOM_LEFT ->
                NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_LEFT)
                    .build()
            AATKit.AdChoicesIconPosition.BOTTOM_RIGHT ->
                NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                    .build()
            AATKit.AdChoicesIconPosition.TOP_RIGHT ->
                NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
            else ->
                NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build()
        }
    }

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        // The base attach always runs first, even when this class then refuses to bind the ad.
        super.attachToLayout(layout, mainImageView, iconView, ctaView)

        // Only a NativeAdView can show the Google ad. Any other layout is logged at warn level and
        // left unbound.
        if (layout is NativeAdView) {
            nativeAdView = layout
            if (nativeAd != null) {
                nativeAdView!!.nativeAd = nativeAd
            } else {
                if (Logger.isLoggable(Log.WARN)) Logger.log(Log.WARN, Logger.formatMessage(this, "Cannot attach ad to layout - loaded ad type mismatch!"))
            }
        } else {
            if (Logger.isLoggable(Log.WARN)) Logger.log(Log.WARN, Logger.formatMessage(this, "Cannot attach ad to layout - provided layout is not an instance of NativeAdView!"))
        }
    }

    override fun unloadInternal() {
        super.unloadInternal()
        // The base unload runs first. After that the ad and view are destroyed and set to null, so
        // isReady turns false and a later attach has nothing to bind.
        nativeAd?.destroy()
        nativeAd = null
        nativeAdView?.destroy()
        nativeAdView = null
    }

    override fun getAdditionalInfo(): String {
        // Gives "responseId:null" when no ad is loaded or the response info is missing.
        return "responseId:${nativeAd?.responseInfo?.responseId}"
    }
}
