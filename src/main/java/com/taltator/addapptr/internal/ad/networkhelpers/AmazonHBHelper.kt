/*
 * Sends one Amazon header-bidding request and reports a priced bid or a failure through a
 * LoadListener. load splits the ad id into app key, slot id and an optional floor price, registers
 * the SDK once with the first app key it sees, applies location and MRAID settings, and builds a
 * request for either an interstitial or a width-by-height slot with the CCPA string attached when
 * present. The response's price point is turned into a price by AmazonHBPriceMapping, which must
 * have been initialised beforehand or every bid prices at 0.0, and is then compared with the
 * floor.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import com.amazon.device.ads.SDKUtilities
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

object AmazonHBHelper {
    /**
     * Receives the result of load, including failures that happen synchronously before any request
     * is sent.
     */
    interface LoadListener {
        fun onSucceeded(bidInfo: String, price: Double, creativeId: String?)
        fun onFailed(reason: String)
    }

    // The first app key used is stored; later calls with a different key are rejected
    private var usedAppKey: String? = null

    fun load(
        activity: Activity,
        adId: String,
        isInterstitial: Boolean,
        width: Int,
        height: Int,
        listener: LoadListener,
    ): Boolean {
        // For example "key:slot:0.5" gives app key "key", slot "slot" and floor 0.5; "key:slot"
        // keeps the floor at 0.0, and a bare "key" fails.
        val parts = adId.split(":".toRegex()).toTypedArray()
        if (parts.size <= 1) {
            listener.onFailed("Not enough ad id parts for AmazonHB Banner")
            return false
        }

        val appKey = parts[0]
        val slotUuid = parts[1]
        var minPrice = 0.0
        if (parts.size > 2) {
            // A third part that is not a number, such as "abc", fails the whole load instead of
            // falling back to no floor.
            minPrice = try {
                parts[2].toDouble()
            } catch (e: NumberFormatException) {
                if (Logger.isLoggable(Logger.WARNING)) {
                    Logger.log(Logger.WARNING, Logger.formatMessage(AmazonHBHelper::class.java, "Failed to parse minimal price."))
                }
                listener.onFailed("Failed to parse minimal price.")
                return false
            }
        }

        // The first successful parse registers the SDK with its app key; later calls must reuse
        // that same key or they fail.
        if (usedAppKey == null) {
            usedAppKey = appKey
            AdRegistration.getInstance(appKey, activity)
        } else if (appKey != usedAppKey) {
            if (Logger.isLoggable(Logger.WARNING)) {
                Logger.log(
                    Logger.WARNING, Logger.formatMessage(
                        AmazonHBHelper::class.java,
                        "AmazonHB already initialized with different appId. Check your network key configuration."
                    )
                )
            }
            listener.onFailed("AmazonHB is already initialized with different AppKey.")
            return false
        }

        // These settings are applied on every call, so a change to geo tracking takes effect on
        // the next request.
        AdRegistration.useGeoLocation(LocationUtils.isGeoTrackingEnabled())
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)

        // For interstitials the width and height arguments are ignored.
        val adSize = if (isInterstitial) DTBAdSize.DTBInterstitialAdSize(slotUuid) else DTBAdSize(width, height, slotUuid)
        val loader =
            DTBAdRequest(activity, DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION))
        loader.setSizes(adSize)

        ConsentHelper.getCcpaConsentString()?.let { ccpaConsent ->
            loader.putCustomTarget("us_privacy", ccpaConsent)
        }

        // A read-only copy of the floor is what the callback compares against.
        val finalMinPrice = minPrice
        loader.loadAd(object : DTBAdCallback {
            override fun onSuccess(adResponse: DTBAdResponse) {
                try {
                    val priceKey = SDKUtilities.getPricePoint(adResponse)
                    val price = AmazonHBPriceMapping.getPrice(priceKey)
                    // With a floor of 0.5 and a mapped price of 0.3 the bid is rejected; an
                    // unmapped price point maps to 0.0 and so fails any positive floor.
                    if (price < finalMinPrice) {
                        listener.onFailed("Floor price not reached.")
                        return
                    }
                    val bidInfo = SDKUtilities.getBidInfo(adResponse)
                    listener.onSucceeded(bidInfo, price, adResponse.crid)
                } catch (e: Exception) {
                    listener.onFailed("Exception when handling AmazonHB response: " + e.message)
                }
            }

            override fun onFailure(adError: AdError) {
                listener.onFailed(adError.message)
            }
        })
        // True means the request was sent; its result arrives through the callback.
        return true
    }
}
