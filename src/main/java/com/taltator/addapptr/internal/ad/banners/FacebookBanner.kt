/*
 * Loads a banner through the Audience Network SDK: it checks GDPR consent, normalizes the
 * placement id, initializes the SDK if needed, builds an AdView sized from the requested
 * BannerSize and starts an asynchronous load. Returning true only means the request started; the
 * outcome arrives later through the listener from createListener. The adView field holds the view
 * from load until unloadInternal destroys it.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ad.BannerAd

internal class FacebookBanner : BannerAd() {
    private var adView: AdView? = null
    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // When consent is withheld, the load fails synchronously with a listener notification and
        // returns false; any other consent value, or no consent requirement, lets the load
        // proceed.
        if (ConsentHelper.isConsentRequired()) {
            val consent =
                ConsentHelper.getConsentForNetwork(AdNetwork.FACEBOOK)
            if (consent === NonIABConsent.WITHHELD) {
                notifyListenerThatAdFailedToLoad("GDPR consent witheld. Facebook ads will not load.")
                return false
            }
        }

        // Strip the "Banner:" prefix from the placement id
        val fbAdId: String
        // Example: "Banner:12345" becomes "12345"; seven is the prefix length, and only these two
        // casings are stripped.
        fbAdId = if (adId.startsWith("Banner:") || adId.startsWith("banner:")) {
            adId.substring(7)
        } else {
            adId
        }

        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds
                .buildInitSettings(activity)
                .initialize()
        }

        // Pick the Facebook ad size matching the requested banner size
        val view = when (size) {
            // Both 768x90 and 320x100 map to the 90-high banner; any other size not listed falls
            // back to the 50-high banner.
            BannerSize.Banner768x90, BannerSize.Banner320x100 -> AdView(activity, fbAdId, AdSize.BANNER_HEIGHT_90)
            BannerSize.Banner300x250 -> AdView(activity, fbAdId, AdSize.RECTANGLE_HEIGHT_250)
            else -> AdView(activity, fbAdId, AdSize.BANNER_HEIGHT_50)
        }
        val loadAdConfig = view.buildLoadAdConfig()
            .withAdListener(createListener())
            .build()
        view.loadAd(loadAdConfig)
        adView = view
        return true
    }

    private fun createListener(): AdListener {
        return object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                notifyListenerThatAdFailedToLoad(adError.errorMessage)
            }

            override fun onAdClicked(ad: Ad) {
                // A click reports a pause for the ad before reporting the click itself.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdLoaded(ad: Ad) {
                notifyListenerThatAdWasLoaded()
            }

            override fun onLoggingImpression(ad: Ad) {

            }
        }
    }

    override fun getBannerView(): View? {
        return adView
    }

    override fun unloadInternal() {
        if (adView != null) {
            // Destroying releases the SDK view before the reference is cleared; without a prior
            // load this step is skipped.
            adView!!.destroy()
        }
        adView = null
    }
}
