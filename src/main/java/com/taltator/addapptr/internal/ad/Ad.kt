/*
 * Base of every network adapter. The loader that started the load hears whether it loaded; once
 * a placement takes the ad (PlacementImplementation.handleAdLoad), the placement hears what
 * happens while it is shown: pause and resume around it, the impression, clicks and creative
 * history.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.AATKitNetworkImpression
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.AdLoader
import com.taltator.addapptr.internal.PlacementImplementation
import com.taltator.addapptr.internal.SupplyChainData
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.AccountRulesManager
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.TargetingInformation

abstract class Ad {

    /**
     * A price a network reported for this ad.
     */
    class Price(val value: Double, val currency: PriceInfo.Currency)

    protected val handler = Handler(Looper.getMainLooper())

    protected lateinit var activity: Activity

    /**
     * The rule this ad was loaded for; set by the loader before load.
     */
    lateinit var config: AdConfig

    /**
     * The rule reports and ad info name.
     */
    val configForReporting: AdConfig?
        get() = if (this::config.isInitialized) config else null

    var targetingInformation: TargetingInformation? = null

    val supplyChainData: SupplyChainData?
        get() = AccountRulesManager.supplyChainData

    internal var loader: AdLoader? = null
    internal var placement: PlacementImplementation? = null

    /**
     * The network's price as the app sees it.
     */
    val AATKitPriceInfo: PriceInfo?
        get() = getPrice()?.let { PriceInfo(it.value, it.currency) }

    @Throws(PackageManager.NameNotFoundException::class)
    open fun load(activity: Activity, adId: String, size: BannerSize?, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        this.activity = activity
        return true
    }

    open fun unload() {
        loader = null
        placement = null
        unloadInternal()
    }

    protected abstract fun unloadInternal()

    open fun pause() {}

    open fun resume(activity: Activity) {
        this.activity = activity
    }

    open fun hasExpired(): Boolean = false

    internal open fun getPrice(): Price? = null

    internal open fun getAdditionalInfo(): String? = null

    protected fun notifyListenerThatAdWasLoaded() {
        loader?.onAdLoaded(this)
    }

    protected fun notifyListenerThatAdFailedToLoad(reason: String?) {
        loader?.onAdFailedToLoad(this, reason ?: "unknown reason")
    }

    protected fun notifyListenerPauseForAd() {
        placement?.onPauseForAd(this)
    }

    protected open fun notifyListenerThatAdIsShown() {
        placement?.onAdShown(this)
    }

    protected open fun notifyListenerThatAdWasClicked() {
        placement?.onAdClicked(this)
    }

    protected fun notifyListenerViewableImpression() {
        Logger.v(this) { "Viewable impression of ${config.network} ad ${config.adId}" }
    }

    /**
     * Revenue the network reported for this ad's impression; logged, as no listener takes it yet.
     */
    protected fun notifyListenerNetworkImpression(impression: AATKitNetworkImpression) {
        Logger.v(this) { "Network impression of ${config.network}: $impression" }
    }

    /**
     * The network withdrew an ad it had loaded; logged, as banners never report expiry.
     */
    protected fun notifyListenerThatAdExpired() {
        Logger.v(this) { "Ad of ${config.network} expired" }
    }

    protected fun fallbackNotifyListenerThatAdWasDismissed() {
        placement?.onResumeAfterAd(this)
    }

    protected fun notifyListenerThatShowingEmpty() {
        Logger.v(this) { "Showing an empty ad" }
    }

    protected fun addCreativeHistory(info: PlacementHistoryInfo) {
        placement?.addCreativeHistory(info)
    }
}
