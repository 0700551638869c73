package com.taltator.addapptr.ad

import android.view.View
import android.view.ViewGroup

import com.taltator.addapptr.AdInfo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.NativeAd

/**
 * Ad data for [NativeAd].
 *
 */
interface NativeAdData {
    /**
     * A short one line text describing the app.
     */
    val title: String?

    /**
     * A longer description of the app.
     */
    val description: String?

    /**
     * Flag indicating whether the ad has expired.
     */
    val isExpired: Boolean

    /**
     * Advertiser name, brand name.
     */
    val advertiser: String?

    /**
     * Rating of the app.
     */
    val rating: NativeAd.NativeAdRating?

    /**
     * Url of an icon for the app which may be available.
     */
    val iconUrl: String?

    /**
     * Text for the call-to-action button of the ad.
     */
    val callToAction: String?

    /**
     * Url of an image which may be available.
     */
    val imageUrl: String?

    /**
     * View containing the branding logo.
     */
    val brandingLogo: View?

    /**
     * Network of the currently showing ad.
     */
    val network: AdNetwork

    /**
     * Additional information related to the ad network related to this ad.
     */
    val adInfo: AdInfo

    /**
     * Attaches the native ad to the given [ViewGroup] layout.
     *
     * @param layout Root layout of the native ad to be attached.
     * @param mainImageView View that displays the main image of the native ad.
     * @param iconView View that displays icon of the application that the ad promotes.
     * @param ctaView View that will be used as action button (call to action).
     */
    fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?)

    /**
     * Detaches the ad from the current View it is attached to.
     */
    fun detachFromLayout()

    /**
     * Flag indicating whether an ad is ready to attach.
     * */
    val isReady: Boolean
}
