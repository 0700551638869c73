/*
 * Loads a native ad through the Equativ display SDK and passes the outcome to the NativeAd base
 * class's listener notifications. loadInternal asks SmartAdServerHelper to turn the ad id,
 * targeting and supply-chain data into placement arguments, builds a SASAdPlacement from them,
 * creates a SASNativeAdView wired to the listener from createListener, and starts the request. The
 * SDK callbacks then report load success, failure or clicks. The SDK view draws the ad itself, so
 * attachToLayout places that view into the caller's layout and the text and image getters have
 * nothing to return. unloadInternal detaches, silences and destroys the view.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.equativ.displaysdk.ad.nativead.SASNativeAdView
import com.equativ.displaysdk.ad.nativead.SASNativeAdViewBinder
import com.equativ.displaysdk.exception.SASException
import com.equativ.displaysdk.model.SASAdInfo
import com.equativ.displaysdk.model.SASAdPlacement
import com.equativ.displaysdk.model.SASNativeAdAssets
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult

internal class SmartAdServerNativeAd : NativeAd() {

    private var sasNativeAdView: SASNativeAdView? = null
    private var registeredView: View? = null
    private var expired: Boolean = false

    override fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean {
        // An error from the helper is reported as a load failure and false is returned, so no view
        // is created for that request.
        when (val result = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(
            activity,
            adId,
            targetingInformation,
            supplyChainData
        )) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                return false
            }
            is ActionResult.Success -> {
                result.value.let {
                    val adPlacement = SASAdPlacement(
                        it.siteId,
                        it.pageId,
                        it.formatId,
                        it.target
                    ).apply {
                        setSupplyChainObjectString(it.supplyChainObject)
                    }

                    // The listener is attached before loadAd so that the outcome of this request
                    // reaches it.
                    sasNativeAdView = SASNativeAdView(activity).apply {
                        setNativeAdListener(createListener())
                    }
                    sasNativeAdView?.loadAd(adPlacement)
                }
            }
        }


        // True only means the request was started; whether an ad arrives is reported later through
        // the listener.
        return true
    }

    private fun createListener(): SASNativeAdView.NativeAdListener {
        return object : SASNativeAdView.NativeAdListener {
            override fun onNativeAdLoaded(adInfo: SASAdInfo, nativeAdAssets: SASNativeAdAssets) {
                notifyListenerThatAdWasLoaded()
            }

            /**
             * Falls back to the interface's default binder.
             */
            override fun onNativeAdViewBinderRequested(assets: SASNativeAdAssets): SASNativeAdViewBinder? {
                return super.onNativeAdViewBinderRequested(assets)
            }

            override fun onNativeAdFailedToLoad(exception: SASException) {
                notifyListenerThatAdFailedToLoad(exception.message)
            }

            override fun onNativeAdClicked() {
                // The pause notice is sent before the click notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onNativeAdRequestClose() {
            }
        }
    }

    override val isReady: Boolean
        // Ready as soon as the view exists, which loadInternal sets right after a successful
        // helper result.
        get() = sasNativeAdView != null

    override val isExpired: Boolean
        get() = expired

    override fun attachToLayout(
        layout: ViewGroup,
        mainImageView: View?,
        iconView: View?,
        ctaView: View?
    ) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)

        // Keeps the layout the ad was attached to until unloadInternal clears it.
        registeredView = layout
        // Only the SDK view is added to the layout; the main image, icon and call-to-action views
        // are handed to the base class alone.
        layout.addView(sasNativeAdView)
    }

    override fun unloadInternal() {
        super.unloadInternal()

        (sasNativeAdView?.parent as? ViewGroup)?.removeView(sasNativeAdView)
        sasNativeAdView?.setNativeAdListener(null)
        sasNativeAdView?.onDestroy()
        sasNativeAdView = null
        registeredView = null
    }

    /**
     * The SDK view renders the ad's assets itself, so this and the other asset getters return
     * null.
     */
    override val title: String?
        get() = null

    override val description: String?
        get() = null

    override val rating: NativeAdRating?
        get() = null

    override val advertiser: String?
        get() = null

    override val imageUrl: String?
        get() = null

    override val brandingLogo: View?
        get() = null

    override val iconUrl: String?
        get() = null

    override val callToAction: String?
        get() = null
}
