/*
 * Loads one AdMob banner for the mediation layer and reports its outcome to the BannerAd base
 * class. loadInternal strips a prefix from the ad id, asks GoogleBannerHelper for the ad unit and
 * size, and sets the global child-directed flag. It then builds a request from consent extras and
 * targeting, loads it into a new AdView and keeps that view in a field. The listener made by
 * createAdListener fills customSize on load and forwards clicks and paid events. Because pause,
 * resume, unload and getBannerView all act on the stored view, they do nothing before a load or
 * after unloadInternal.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleBannerHelper
import com.taltator.addapptr.internal.ad.networkhelpers.GoogleHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.TargetingInformation

internal class AdMobBanner : BannerAd() {

    /**
     * Set only after loadAd has been called, and cleared by unloadInternal.
     */
    private var adView: AdView? = null
    /**
     * Copied from the helper's arguments on each load and read in onAdLoaded to decide whether
     * customSize is filled.
     */
    private var usesCustomSize = false
    private var isFluid = false
    /**
     * Stays null for standard sizes, because onAdLoaded only writes it when usesCustomSize is
     * true.
     */
    private var customSize: CustomSize? = null

    override fun getCustomSize(): CustomSize? {
        return customSize
    }

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        var adId = adId

        // Remove Banner: identifier from init
        if (adId.startsWith("Banner:") || adId.startsWith("banner:")) {
            // Both accepted prefixes are 7 characters, so "Banner:abc" becomes "abc". Other
            // casings are passed on unchanged.
            adId = adId.substring(7)
        }
        val inlineBannerMaxHeight = AdNetworkConfigurationsHelper.adNetworkOptions?.adMobOptions?.inlineBannerMaxHeight
        // Generate required arguments from adId and create the ad view
        val adNetworkArgumentsResult = GoogleBannerHelper.prepareGoogleBannerArguments(adId, size, inlineBannerMaxHeight, false, activity)
        val adNetworkArguments: GoogleBannerHelper.GoogleBannerArguments
        // On error the failure is reported with the helper's message, and false is returned before
        // any view or request exists.
        adNetworkArguments = when (adNetworkArgumentsResult) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(adNetworkArgumentsResult.message)
                return false
            }
            is ActionResult.Success -> adNetworkArgumentsResult.value
        }
        // The existing global configuration is copied so only the child-directed tag changes.
        // Setting it here before loadAd means it applies to this request and to every later
        // request in the process.
        val requestConfiguration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(
                        if (ChildNetworkStopList.isChildDirected) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        usesCustomSize = adNetworkArguments.isUsesCustomSize
        val adView = AdView(activity)
        adView.adUnitId = adNetworkArguments.adUnitId
        adNetworkArguments.adSize?.let {
            adView.setAdSize(it)
        }
        adView.adListener = createAdListener()
        // Checked against the helper's size rather than the view, so a null size from the helper
        // counts as not fluid.
        isFluid = adNetworkArguments.adSize == AdSize.FLUID
        val builder = AdRequest.Builder().setRequestAgent("gravite")
        // NP/RDP
        val extras = Bundle()
        // The NPA/RDP extras are only added when consent is required and the consent string is not
        // version 2. Per-network consent decides between the two cases.
        if (ConsentHelper.isConsentRequired() &&
                ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            val addapptrConsent = ConsentHelper.getConsentForNetwork(config.network)
            if (addapptrConsent == NonIABConsent.WITHHELD) {
                extras.putString("npa", "1")
                extras.putInt("rdp", 1)
            }
        }
        // Always added, so the extras bundle is never empty when it is attached to the request.
        extras.putString("placement_req_id", waterfallId)
        if (collapsibleBannerPosition != null) {
            extras.putString("collapsible", collapsibleBannerPosition.value)
        }
        if (extras.size() >= 0) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        // Targeting information.
        targetingInformation?.let { info: TargetingInformation ->
            info.userTargeting?.let {
                it.keywords?.let { keywords: List<String> ->
                    for (keyword in keywords) {
                        builder.addKeyword(keyword)
                    }
                }
            }
            // Every key is added with its whole list of values.
            info.keywordTargetingMap?.let { map: Map<String, List<String>> ->
                map.entries.map { entry: Map.Entry<String, List<String>> ->
                    builder.addCustomTargeting(entry.key, entry.value)
                }
            }
            // Either contentTargetingUrl or multiContentTargetingUrls can be set.
            if (info.multiContentTargetingUrls != null) {
                // Neighboring URLs take priority, and in that case the single content URL is
                // ignored.
                builder.setNeighboringContentUrls(info.multiContentTargetingUrls!!)
            } else {
                info.contentTargetingUrl?.let {
                    builder.setContentUrl(it)
                }
            }
        }
        // Create an ad request.
        val adRequest = builder.build()
        adView.loadAd(adRequest)
        // Stored so the listener, pause, resume and getBannerView can reach the view.
        this.adView = adView
        return true
    }

    override fun unloadInternal() {
        adView?.destroy()
        adView = null
    }

    override fun pause() {
        super.pause()
        adView?.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        adView?.resume()
    }

    override fun getBannerView(): View? {
        return adView
    }

    private fun createAdListener(): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                // Create custom size, if it is a custom sized ad
                // Force the fluid size if ad was fluid size
                if (usesCustomSize) {
                    // A fluid ad gets MATCH_PARENT width and WRAP_CONTENT height, since it has no
                    // fixed pixel size to copy.
                    if (isFluid) {
                        customSize = CustomSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                    } else {
                        adView?.adSize?.let {
                            customSize = CustomSize(it.width, it.height, false)
                        }
                    }
                }
                // customSize is filled before this call, so the base class sees the final size
                // when it handles the load.
                notifyListenerThatAdWasLoaded()
                adView?.setOnPaidEventListener {
                    // valueMicros is the value of one impression in micros, so dividing by 1000
                    // gives a value per thousand. For example, 2500 micros becomes 2.5.
                    val cpm = it.valueMicros.toDouble() / 1000
                    val info = AATKitNetworkImpression(cpm, it.currencyCode, GoogleHelper.aatKitPrecisionFrom(it.precisionType))
                    notifyListenerNetworkImpression(info)
                }
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                notifyListenerThatAdFailedToLoad(loadAdError.message)
            }

            override fun onAdClicked() {
                // The pause notice is sent before the click notice.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed() {}
        }
    }

    override fun getAdditionalInfo(): String {
        // Kotlin string concatenation turns a missing view or response into the text
        // "responseId:null".
        return "responseId:" + adView?.responseInfo?.responseId
    }

}
