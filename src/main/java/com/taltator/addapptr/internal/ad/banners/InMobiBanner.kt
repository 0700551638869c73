/*
 * Loads InMobi banner ads from a colon-separated adId that carries the account ID and a numeric
 * placement ID. loadInternal checks and parses the adId, initialises the SDK, and fails if the SDK
 * is not ready yet. It passes location only when consent allows it, then sets up and starts a
 * single banner with auto-refresh turned off. Listener callbacks report load, failure, dismissal
 * and click events, and they record the creative ID that getAdditionalInfo returns. unloadInternal
 * destroys the banner.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.util.Log
import android.view.View
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

internal class InMobiBanner : BannerAd() {

    private var banner: com.inmobi.ads.InMobiBanner? = null
    /**
     * Filled in when a load succeeds; it stays null until then.
     */
    private var creativeId: String? = null

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        // At least three parts are required. For example, "x:acc:123" gives the account "acc" and
        // the placement 123, and anything after the third part is ignored.
        val parts = adId.split(":").toTypedArray()
        if (parts.size < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.log(Log.WARN, Logger.formatMessage(this, "not enough arguments for InMobi config! Check your network key configuration."))
            }
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }
        val accountId = parts[1]

        // The placement must parse as a Long; "12a" ends the load with a parse failure.
        val placementId: Long = try {
            parts[2].toLong()
        } catch (exception: NumberFormatException) {
            notifyListenerThatAdFailedToLoad("Cannot parse placement ID for InMobi banner ad: ${exception.message}")
            return false
        }
        InMobiHelper.initInMobiSDK(activity, accountId)
        InMobiHelper.prepareUserTargeting(targetingInformation)

        // Initialisation is checked after it is called. If the SDK is not ready, this load fails
        // and is not retried here.
        if (!InMobiHelper.isInitialised()) {
            notifyListenerThatAdFailedToLoad("InMobi SDK is not yet ready.")
            return false
        }

        // Location is shared when consent is not required, when the consent string is version 2,
        // or when this network's consent is anything other than WITHHELD.
        if (!ConsentHelper.isConsentRequired() || ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 || ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD) {
            val location = LocationUtils.getLocation()
            if (location != null) {
                InMobiSdk.setLocation(location)
            }
        }

        val inMobiBanner = com.inmobi.ads.InMobiBanner(activity, placementId)
        inMobiBanner.setListener(createBannerListener())

        targetingInformation?.contentTargetingUrl?.let { inMobiBanner.setContentUrl(it) }

        targetingInformation?.userTargeting?.keywords?.let {
            if (it.isNotEmpty()) {
                // Keywords are joined with commas, so ["sport","news"] becomes "sport,news"; an
                // empty list sets nothing.
                inMobiBanner.setKeywords(it.joinToString(","))
            }
        }

        // Refresh is turned off, so each load call produces one ad.
        inMobiBanner.setEnableAutoRefresh(false)
        // Sizes with no listed case, 320x100 among them, fall back to 320x50; Banner768x90 asks
        // InMobi for 728x90.
        when (size) {
            BannerSize.Banner300x250 -> inMobiBanner.setBannerSize(300, 250)
            BannerSize.Banner768x90 -> inMobiBanner.setBannerSize(728, 90)
            BannerSize.Banner468x60 -> inMobiBanner.setBannerSize(468, 60)
            else -> inMobiBanner.setBannerSize(320, 50)
        }
        inMobiBanner.load()

        banner = inMobiBanner
        return true
    }

    private fun createBannerListener(): BannerAdEventListener {
        return object : BannerAdEventListener() {
            override fun onAdLoadSucceeded(inMobiBanner: com.inmobi.ads.InMobiBanner, adMetaInfo: AdMetaInfo) {
                creativeId = adMetaInfo.creativeID
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdLoadFailed(inMobiBanner: com.inmobi.ads.InMobiBanner, inMobiAdRequestStatus: InMobiAdRequestStatus) {
                notifyListenerThatAdFailedToLoad(inMobiAdRequestStatus.message)
            }

            override fun onAdDismissed(inMobiBanner: com.inmobi.ads.InMobiBanner) {
                fallbackNotifyListenerThatAdWasDismissed()
            }

            /**
             * A click and a user leaving the app are both reported as pause-then-click.
             */
            override fun onAdClicked(inMobiBanner: com.inmobi.ads.InMobiBanner, params: Map<Any, Any>) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onUserLeftApplication(inMobiBanner: com.inmobi.ads.InMobiBanner) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }

            override fun onAdDisplayed(inMobiBanner: com.inmobi.ads.InMobiBanner) {
                // Display is reported with the same pause-and-click notifications as a click.
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }

    public override fun unloadInternal() {
        banner?.destroy()
        banner = null
    }

    override fun getBannerView(): View? {
        return banner
    }

    override fun getAdditionalInfo(): String? {
        // Kotlin string concatenation turns a missing ID into "creativeId:null".
        return "creativeId:" + creativeId
    }
}
