/*
 * Loads native ads through a Google Ad Manager request. The ad id first gets a child account id
 * added by DFPHelper. The shared Google load path then builds the AdLoader from that id. This
 * class then builds the request with consent extras, custom keyword targeting and content URLs,
 * and starts the loader.
 */
package com.taltator.addapptr.internal.ad.nativeads

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.networkhelpers.DFPHelper
import com.taltator.addapptr.internal.module.TargetingInformation

internal class DFPNativeAd : GoogleNativeAd() {
    override fun loadInternal(activity: Activity, adId: String, gpid: String?): Boolean {
        // The key is rewritten before the base class sees it, so any "Native:" prefix stripping in
        // GoogleNativeAd is applied to the id this helper returns.
        return super.loadInternal(activity, DFPHelper.addChildAccountIdToKey(adId), gpid)
    }

    override fun prepareRequestAndPerformLoad(targetingInformation: TargetingInformation?, loader: AdLoader) {
        val builder = AdManagerAdRequest.Builder()
        builder.setRequestAgent("AddApptr")
        // Check for consent status and set appropriate npa parameter for admob request
        if (ConsentHelper.isConsentRequired()
            && ConsentHelper.getConsentStringVersion() != ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2
            && ConsentHelper.getConsentForNetwork(AdNetwork.DFP) == NonIABConsent.WITHHELD
        ) {
            // This bundle is attached only when all three conditions hold: consent is required,
            // the consent string is not version 2, and consent for DFP is withheld. Otherwise the
            // request carries no AdMob adapter extras.
            val extras = Bundle()
            extras.putString("npa", "1")
            extras.putInt("rdp", 1)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        targetingInformation?.keywordTargetingMap?.forEach {
            builder.addCustomTargeting(it.key, it.value)
        }
        // Multiple content URLs take precedence over the single one. The single content URL is
        // used only when multiContentTargetingUrls is null; an empty list still wins, because let
        // returns a non-null builder.
        targetingInformation?.multiContentTargetingUrls?.let {
            builder.setNeighboringContentUrls(it)
        } ?: targetingInformation?.contentTargetingUrl?.let {
            builder.setContentUrl(it)
        }
        val request = builder.build()
        loader.loadAd(request)
    }
}
