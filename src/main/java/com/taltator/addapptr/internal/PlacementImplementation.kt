/*
 * Base of every placement: its name, its rules, the Activity state the SDK forwards, the listener
 * slots, counting for reports, and the mediation cycle it runs through its own provider. Ads it
 * takes report to it while they are shown: pause and resume around them, impressions (counted and
 * handed to the impression listener), creative history and rewards.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.HaveAdListener
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.TargetingInformation
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

/**
 * Subclasses fix the ad type and the size (null when the placement has none); useGlobalTargeting
 * and muteVideoAds are used only to build the AdProvider in reload().
 */
internal abstract class PlacementImplementation(
    final override val name: String,
    private val placementAdType: AdType,
    val size: BannerSize?,
    private val useGlobalTargeting: Boolean,
    private val muteVideoAds: Boolean
) : Placement {

    val realName: String get() = name
    val reportingName: String get() = name
    open val adType: AdType get() = placementAdType
    /**
     * The size's name when there is one, else the ad type's name; for example, a native placement
     * with no size gives "NATIVE".
     */
    val type: String get() = size?.name ?: placementAdType.name

    /**
     * Counts since the last report; ReportSender takes and resets them.
     */
    val stats = PlacementStats(name, placementAdType.reportPrefix)

    /**
     * The loader of placements that load one ad at a time; made on the first load.
     */
    var provider: AdProvider? = null
        private set

    var adDisplayListener: AdDisplayListener? = null
    var haveAdListener: HaveAdListener? = null
    var noAdListener: NoAdListener? = null
    var impressionListener: ImpressionListener? = null
    var statisticsListener: AATKit.StatisticsListener? = null

    protected var activity: Activity? = null
        private set
    /**
     * Resumed means an Activity is held: onResume sets it, and onPause clears it.
     */
    val isActivityResumed: Boolean get() = activity != null

    private val creationTime = System.currentTimeMillis()
    var initialDelay = 0L
    /**
     * Counted from construction, not from when initialDelay was set. With initialDelay 5000, 2000
     * ms after creation this gives 3000, and 6000 ms after it gives max(0, -1000) = 0, so the
     * delay has passed.
     */
    val remainingTimeBeforeStartLoading: Long
        get() = maxOf(0L, creationTime + initialDelay - System.currentTimeMillis())
    val isInitialDelayPassed: Boolean get() = remainingTimeBeforeStartLoading == 0L

    val isAdQualityActive = false
    var lastShownAd: String? = null
        private set
    private val loadedAds = mutableListOf<String>()
    /**
     * The loaded ads' network and ad key, one per line; null while none has loaded.
     */
    val loadedAdNames: String? get() = loadedAds.takeIf { it.isNotEmpty() }?.joinToString("\n")

    /**
     * Volatile, so rules set on one thread are seen by reload on another.
     */
    @Volatile
    private var configs: List<AbstractAdConfig> = emptyList()
    protected var configsDownloaded = false
        private set
    private var firstCycleDone = false
    private var reloadWaitingForConfigs = false

    /**
     * Whether a rule of this placement's name and size serves this placement.
     */
    open fun acceptsConfig(config: AdConfig): Boolean = true

    fun getConfigs(): List<AbstractAdConfig> = configs

    fun setConfigs(configs: List<AbstractAdConfig>) {
        this.configs = configs
    }

    /**
     * Called when a rules download ended, whether or not it brought rules for this placement.
     */
    open fun configsFinishedDownloading() {
        // Set before the waiting reload runs, so that reload treats empty rules as none rather
        // than waiting again.
        configsDownloaded = true
        if (reloadWaitingForConfigs) {
            // Cleared first, so a pending reload runs at most once per download.
            reloadWaitingForConfigs = false
            reload(false)
        }
    }

    fun reportAdSpace() {
        stats.countAdSpace()
    }

    fun reportMediationCycle() {
        stats.countMediationCycle()
    }

    /**
     * The first cycle uses the rules marked initial when there are any; later cycles use all.
     */
    fun filterInitialConfigs(configs: List<AbstractAdConfig>): List<AbstractAdConfig> {
        // The first call marks the first cycle done even when no rule is initial. With rules A
        // (initial) and B, the first cycle loads A alone and every later one loads A and B; with
        // no initial rule, the first cycle already gets both.
        val first = !firstCycleDone
        firstCycleDone = true
        val initial = configs.filter { it is AdConfig && it.isInitial }
        return if (first && initial.isNotEmpty()) initial else configs
    }

    /**
     * Loads one ad through the placement's provider. A load already running is kept unless forced.
     */
    open fun reload(force: Boolean): Boolean {
        if (!isActivityResumed) {
            Logger.e(this) { "Cannot reload placement $realName, activity is paused" }
            return false
        }
        // The provider is made on the first reload that passes the resume check, before the
        // loading and delay checks, so it exists even when this call then returns false for the
        // delay. activity is non-null here because of that check.
        val loader = provider ?: AdProvider(placementAdType, size, stats, realName, useGlobalTargeting, muteVideoAds).also {
            it.targetingInformationManager = createTargetingInformationManager()
            it.setCollapsibleBannerLoader(createCollapsibleBannerLoader())
            it.onResume(activity!!)
            provider = it
        }
        // A forced reload goes on to load even while the provider is loading.
        if (loader.isLoading && !force) {
            Logger.v(this) { "Placement $realName is already loading" }
            return false
        }
        if (!isInitialDelayPassed) {
            Logger.v(this) { "Loading for placement $realName skipped, initial delay of $initialDelay is not reached" }
            return false
        }
        val configs = getConfigs()
        if (configs.isEmpty()) {
            // Rules are not yet downloaded: the reload is parked and replayed by
            // configsFinishedDownloading, and true is returned as if it had started.
            if (!configsDownloaded) {
                reloadWaitingForConfigs = true
                return true
            }
            Logger.w(this, "No rules for placement $realName")
            noAdListener?.onNoAd(this)
            return false
        }
        // The cycle is counted only when a load really starts.
        reportMediationCycle()
        loader.setListener(loadListener)
        loader.load(filterInitialConfigs(configs), null)
        return true
    }

    /**
     * The placement's own targeting, which the requests of its ads carry.
     */
    val placementTargeting = TargetingInformation()

    /**
     * The ad is ignored: whatever ad it is asked about gets the placement's own targeting in a new
     * TargetingInformation, or null when global targeting is off and no field is set.
     */
    private fun createTargetingInformationManager() = PlacementTargetingInformationManager { _, useGlobalTargeting ->
        val own = placementTargeting
        if (useGlobalTargeting || own.keywordTargetingMap != null || own.contentTargetingUrl != null || own.multiContentTargetingUrls != null) {
            TargetingInformation(own.keywordTargetingMap, own.contentTargetingUrl, own.multiContentTargetingUrls)
        } else {
            null
        }
    }

    protected open fun createCollapsibleBannerLoader(): AdCollapsableBannerLoader? = null

    private val loadListener = object : AdLoader.Delegate {
        override fun onAdLoaded(ad: Ad) {
            // The ad is taken before its name is recorded for debug info.
            handleAdLoad(ad)
            appendLoadedAdData(ad)
        }

        override fun onFailedToLoadAd(reason: String) {
            handleNoAd(reason)
        }

        override val GPID: String
            get() = "AAT#" + AdRequestParams.appID + "#" + name

        override fun onAdNotRequested(config: AbstractAdConfig) {}
        override fun onAdRequested(config: AbstractAdConfig) {}
        override fun onAdResponse(config: AbstractAdConfig) {}

        override fun onAdWillStartLoading(ad: Ad) {
            handleAdWillStartLoading(ad)
        }

        override fun reportRequest(config: AbstractAdConfig) {}
    }

    /**
     * Takes a loaded ad: from now on the ad reports to this placement.
     */
    open fun handleAdLoad(ad: Ad) {
        // Set before onHaveAd, so from the app's callback on, the ad's pause, impression, click
        // and history reports reach this placement.
        ad.placement = this
        haveAdListener?.onHaveAd(this)
    }

    protected open fun handleNoAd(reason: String) {
        Logger.v(this) { "No ad for placement $realName: $reason" }
        noAdListener?.onNoAd(this)
    }

    fun appendLoadedAdData(ad: Ad) {
        loadedAds.add("${ad.config.network.name} ${ad.config.adId}")
    }

    open fun handleAdWillStartLoading(ad: Ad) {}

    open fun handleIncentiveEarned(aatKitReward: AATKitReward?) {}

    open fun addCreativeHistory(item: PlacementHistoryInfo) {}

    open fun isCreativeHistoryEnabled(): Boolean = false

    open fun onPauseForAd(ad: Ad) {
        adDisplayListener?.onPauseForAd(this)
    }

    open fun onResumeAfterAd(ad: Ad) {
        adDisplayListener?.onResumeAfterAd(this)
    }

    open fun onAdShown(ad: Ad) {
        val config = ad.config
        // The impression names the rule's banner size, else the placement's size, else null (as
        // for native).
        stats.countImpression(config.network)
        lastShownAd = "${config.network.name}\n\t${config.adId}"
        impressionListener?.didCountImpression(
            this,
            AATKitImpression(config.bannerSize?.name ?: size?.name, config.network, config.adId, config.isDirectDeal, ad.AATKitPriceInfo)
        )
    }

    open fun onAdClicked(ad: Ad) {
        Logger.v(this) { "Ad of ${ad.config.network} clicked on placement $realName" }
    }

    open fun onPause() {
        // With the activity cleared, reload() refuses until onResume.
        activity = null
        provider?.onPause()
    }

    open fun onResume(activity: Activity) {
        this.activity = activity
        provider?.onResume(activity)
    }

    abstract fun getDebugInfo(): PlacementDebugInfo

    override fun toString() = "${javaClass.simpleName}{name=$name, adType=$placementAdType, size=$size}"
}
