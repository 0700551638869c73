/*
 * Loads a Xandr (AppNexus) native ad and exposes its text and image URLs to the NativeAd base
 * class. loadInternal initialises the SDK and consent through AppNexusHelper, builds a
 * NativeAdRequest with location and targeting settings, and starts the load. The request listener
 * then stores the response and its CPM price. attachToLayout registers impression and click
 * tracking on the layout with an event listener that flags expiry, and unloadInternal unregisters
 * that layout. The text and URL getters return null until onAdLoaded has run.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.appnexus.opensdk.ANAdResponseInfo
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.NativeAdEventListener
import com.appnexus.opensdk.NativeAdRequest
import com.appnexus.opensdk.NativeAdRequestListener
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.NativeAdSDK
import com.appnexus.opensdk.ResultCode
import com.appnexus.opensdk.SDKSettings
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.NativeAd
import com.taltator.addapptr.internal.ad.networkhelpers.AppNexusHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.LocationUtils

internal class AppNexusNativeAd : NativeAd() {
    private var nativeAdResponse: NativeAdResponse? = null
    private var nativeAdRequest: NativeAdRequest? = null
    /**
     * Set only by the SDK's expiry callback and never reset in this class.
     */
    private var expired = false
    /**
     * Kept so that unloadInternal can unregister tracking from the same view that was registered.
     */
    private var trackedLayout: View? = null
    private var priceValue: Ad.Price? = null
    override fun getPrice(): Ad.Price? = priceValue

    override fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean {
        // A successful result may carry a placement ID or null, and null selects the constructor
        // that takes only the adId.
        when (val result = AppNexusHelper.initAndReconfigureConsent(activity, config.extraInfo)) {
            is ActionResult.Success -> {
                val placementID = result.value
                nativeAdRequest =
                        if (placementID != null) NativeAdRequest(activity, adId, placementID) else NativeAdRequest(activity, adId)
            }
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad("Failed to initialise Xandr(AppNexus) SDK: ${result.message}")
                return false
            }
        } // exhaustive

        nativeAdRequest?.apply {
            // Icon and image are not downloaded; callers get only their URLs through iconUrl and
            // imageUrl.
            shouldLoadIcon(false)
            shouldLoadImage(false)
            setListener(createNativeAdRequestListener())
            clickThroughAction = ANClickThroughAction.OPEN_DEVICE_BROWSER
            setGpid(gpid)

            // Location is configured on the global SDKSettings, so it affects the SDK as a whole
            // and not only this request.
            SDKSettings.setLocationEnabled(LocationUtils.isGeoTrackingEnabled())
            LocationUtils.getLocation()?.let { location ->
                SDKSettings.setLocation(location)
            }

            // Each word becomes its own entry under its key, so "sport" with ["ski","golf"] adds
            // two keyword pairs.
            targetingInformation?.let { targetingInformation ->
                targetingInformation.keywordTargetingMap?.let { targetingMap ->
                    for ((key, value) in targetingMap) {
                        for (word in value) {
                            addCustomKeywords(key, word)
                        }
                    }
                }
                targetingInformation.userTargeting?.let { userTargeting ->
                    userTargeting.userID?.toIntOrNull()?.let { setPublisherId(it) }
                    userTargeting.gender?.let {
                        gender = when (it) {
                            AATKitGender.MALE -> AdView.GENDER.MALE
                            AATKitGender.FEMALE -> AdView.GENDER.FEMALE
                            // OTHER has no matching Xandr value and is sent as UNKNOWN.
                            AATKitGender.OTHER -> AdView.GENDER.UNKNOWN
                        }
                    }
                    // The year of birth is passed as the age string, so 1990 becomes "1990".
                    userTargeting.yearOfBirth?.let { age = it.toString() }
                }
            }

            loadAd()
        }
        // True means only that the request was sent; the result arrives through the request
        // listener.
        return true
    }

    private fun createNativeAdRequestListener() = object : NativeAdRequestListener {
        override fun onAdLoaded(nativeAdResponse: NativeAdResponse) {
            // The CPM is always recorded in USD.
            priceValue = Ad.Price(nativeAdResponse.adResponseInfo.cpm, PriceInfo.Currency.USD)
            this@AppNexusNativeAd.nativeAdResponse = nativeAdResponse
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailed(resultCode: ResultCode, anAdResponseInfo: ANAdResponseInfo?) {
            notifyListenerThatAdFailedToLoad("Ad request failed: ${resultCode.message}")
        }
    }

    private fun createNativeAdEventListener() = object : NativeAdEventListener {
        override fun onAdImpression() {}

        override fun onAdWasClicked(clickUrl: String, fallbackUrl: String) {}

        // Only this no-argument click overload notifies the listener; the two-string overload does
        // nothing.
        override fun onAdWasClicked() {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdWillLeaveApplication() {}

        override fun onAdExpired() {
            expired = true
        }

        override fun onAdAboutToExpire() {}
    }

    override val isExpired: Boolean
        get() = expired

    override val title: String?
        get() = nativeAdResponse?.title
    override val description: String?
        get() = nativeAdResponse?.description
    override val callToAction: String?
        get() = nativeAdResponse?.callToAction
    override val advertiser: String?
        get() = null

    override val isReady: Boolean
        get() = nativeAdRequest?.isReadyToStart ?: false

    override fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?) {
        super.attachToLayout(layout, mainImageView, iconView, ctaView)

        trackedLayout = layout

        nativeAdResponse?.apply {
            // Tracking is registered only when a response exists, so attaching before a load only
            // runs the base-class logic.
            NativeAdSDK.registerTracking(this, layout, createNativeAdEventListener())
        }
    }

    override val brandingLogo: View?
        get() = null

    override val imageUrl: String?
        get() = nativeAdResponse?.imageUrl

    override val iconUrl: String?
        get() = nativeAdResponse?.iconUrl

    override fun unloadInternal() {
        super.unloadInternal()

        // Unregisters only if a layout was attached, then clears the reference so a second unload
        // does nothing here.
        trackedLayout?.apply {
            NativeAdSDK.unRegisterTracking(this)
            trackedLayout = null
        }
    }

    /**
     * Yields "creativeId:null" when no response has been received.
     */
    override fun getAdditionalInfo() = "creativeId:${nativeAdResponse?.adResponseInfo?.creativeId}"
}
