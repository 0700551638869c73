/*
 * Runs one mediation cycle over a placement's rules. Rules are tried by priority, highest first;
 * rules of equal priority are ordered by a draw weighted by their percentage. A plain rule loads
 * one ad; an auction rule (CombinedRtaAdConfig) loads all of its networks at once and, when all
 * have answered, keeps the best price times the rule's price factor. A network with no adapter for
 * the ad type, or one the consent stop list holds back, is skipped with onAdNotRequested. The
 * first ad that loads ends the cycle with onAdLoaded; when every rule has failed, the cycle ends
 * with onFailedToLoadAd.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TCF2NetworkStopList
import java.util.UUID
import kotlin.random.Random

internal abstract class AdLoader(
    protected val adType: AdType,
    protected val size: BannerSize?,
    protected val stats: PlacementStats
) {

    /**
     * What the owner of a loader hears of a cycle.
     */
    interface Delegate {
        fun onAdLoaded(ad: Ad)
        fun onFailedToLoadAd(reason: String)
        val GPID: String
        fun onAdNotRequested(config: AbstractAdConfig)
        fun onAdRequested(config: AbstractAdConfig)
        fun onAdResponse(config: AbstractAdConfig)
        fun onAdWillStartLoading(ad: Ad)
        fun reportRequest(config: AbstractAdConfig)
    }

    protected var delegate: Delegate? = null
    protected var activity: Activity? = null

    /**
     * True from load until the cycle ends or is cancelled.
     */
    var isLoading = false
        private set

    private val remainingConfigs = ArrayDeque<AbstractAdConfig>()
    private val pendingAds = mutableListOf<Ad>()
    private val loadedAds = mutableListOf<Ad>()
    private var waterfallId = ""

    fun setListener(listener: Delegate?) {
        delegate = listener
    }

    open val GPID: String
        get() = delegate?.GPID ?: ""

    fun onPause() {
        activity = null
    }

    fun onResume(activity: Activity) {
        this.activity = activity
    }

    /**
     * Starts a cycle over the given rules; a running cycle is cancelled first. With no waterfall
     * id, a new one is made for this cycle.
     */
    fun load(configs: List<AbstractAdConfig>, waterfallId: String?) {
        if (isLoading) {
            cancel()
        }
        isLoading = true
        this.waterfallId = waterfallId ?: UUID.randomUUID().toString()
        remainingConfigs.clear()
        remainingConfigs.addAll(order(configs))
        loadNext()
    }

    fun cancel() {
        isLoading = false
        remainingConfigs.clear()
        (pendingAds + loadedAds).forEach { it.unload() }
        pendingAds.clear()
        loadedAds.clear()
    }

    /**
     * Fills the ad's targeting before it loads.
     */
    abstract fun setTargetingInformation(ad: Ad)

    /**
     * Whether a rule's network may be asked at all; the consent stop list may hold it back.
     */
    private fun isNetworkAllowed(config: AdConfig): Boolean = !TCF2NetworkStopList.shouldSkipNetwork(config.network)

    protected open fun collapsiblePositionFor(config: AdConfig): CollapsibleBannerOptions.CollapsiblePosition? = null

    /**
     * Applied to a fullscreen ad before it loads.
     */
    protected open fun prepare(ad: Ad) {}

    private fun order(configs: List<AbstractAdConfig>): List<AbstractAdConfig> =
        configs.groupBy { it.priority }.toSortedMap(compareByDescending { it }).values.flatMap { group ->
            val left = group.toMutableList()
            val ordered = mutableListOf<AbstractAdConfig>()
            while (left.isNotEmpty()) {
                val total = left.sumOf { maxOf(it.percentage, 0) }
                var draw = if (total > 0) Random.nextInt(total) else 0
                val picked = left.firstOrNull { draw -= maxOf(it.percentage, 0); draw < 0 } ?: left.first()
                left.remove(picked)
                ordered.add(picked)
            }
            ordered
        }

    private fun loadNext() {
        while (isLoading) {
            val config = remainingConfigs.removeFirstOrNull()
            if (config == null) {
                isLoading = false
                delegate?.onFailedToLoadAd("No ad loaded for any rule")
                return
            }
            val subConfigs = if (config is CombinedRtaAdConfig) config.adConfigs else listOf(config as AdConfig)
            val ads = subConfigs.mapNotNull { createAd(it) }
            if (ads.isNotEmpty()) {
                startLoading(ads)
                return
            }
        }
    }

    private fun createAd(config: AdConfig): Ad? {
        val ad = if (isNetworkAllowed(config)) AdFactory.create(config.network, adType) else null
        if (ad == null) {
            Logger.v(this) { "Not requesting ${config.network} for $adType" }
            delegate?.onAdNotRequested(config)
            return null
        }
        ad.config = config
        ad.loader = this
        prepare(ad)
        return ad
    }

    private fun startLoading(ads: List<Ad>) {
        val activity = activity
        if (activity == null) {
            isLoading = false
            delegate?.onFailedToLoadAd("Activity is paused")
            return
        }
        pendingAds.addAll(ads)
        for (ad in ads) {
            val config = ad.config
            delegate?.onAdWillStartLoading(ad)
            setTargetingInformation(ad)
            delegate?.reportRequest(config)
            stats.countRequest(config.network)
            delegate?.onAdRequested(config)
            val started = try {
                ad.load(activity, config.adId, size, collapsiblePositionFor(config), waterfallId, GPID)
            } catch (e: Exception) {
                Logger.e(this, "Loading ${config.network} failed", e)
                false
            }
            if (!started && ad in pendingAds) {
                onAdFailedToLoad(ad, "${config.network} did not start loading")
            }
        }
    }

    fun onAdLoaded(ad: Ad) {
        if (!pendingAds.remove(ad)) {
            return
        }
        stats.countResponse(ad.config.network)
        delegate?.onAdResponse(ad.config)
        loadedAds.add(ad)
        finishStepIfAnswered()
    }

    fun onAdFailedToLoad(ad: Ad, reason: String) {
        if (!pendingAds.remove(ad)) {
            return
        }
        Logger.v(this) { "${ad.config.network} failed to load: $reason" }
        ad.loader = null
        ad.unload()
        finishStepIfAnswered()
    }

    private fun finishStepIfAnswered() {
        if (pendingAds.isNotEmpty()) {
            return
        }
        val winner = loadedAds.maxByOrNull { (it.getPrice()?.value ?: 0.0) * it.config.rtaPriceFactor }
        loadedAds.filter { it !== winner }.forEach { it.unload() }
        loadedAds.clear()
        if (winner == null) {
            loadNext()
        } else {
            isLoading = false
            winner.loader = null
            delegate?.onAdLoaded(winner)
        }
    }
}
