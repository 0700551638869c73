/*
 * A banner cache on an in-feed placement of the configured name: it keeps up to its size of loaded
 * banners ready (one more until the first consume when it should cache an additional ad at
 * start), loading one at a time with a copy of its request configuration, at least the minimum
 * delay apart and again after the retry interval when a load fails. consume hands out the oldest
 * and the cache refills behind it.
 */
package com.taltator.addapptr.internal

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import java.util.LinkedList

/**
 * Keeps loaded banners in a FIFO list and refills it through the placement, one request at a time,
 * with every step run on the main looper.
 */
internal class BannerCacheImplementation(
    cacheConfiguration: BannerCacheConfiguration,
    private val placement: InfeedBannerPlacementImplementation
) : BannerCache {

    private val configuration = BannerCacheConfiguration(cacheConfiguration)
    private val handler = Handler(Looper.getMainLooper())
    private val banners = LinkedList<BannerPlacementLayout>()
    /**
     * Raised by one only until the first consume, which resets it to the configured size; with
     * size 3 and the additional ad, 4 banners are cached at start and 3 after that.
     */
    private var capacity = configuration.size + if (configuration.shouldCacheAdditionalAdAtStart) 1 else 0
    private var requestConfiguration = configuration.requestConfiguration
    private var request: BannerRequest? = null
    /**
     * Uptime in milliseconds before which the next load waits; 0 lets it start at once.
     */
    private var nextLoadTime = 0L
    private var firstBannerLoaded = false
    private var destroyed = false
    /**
     * scheduleLoad removes this runnable before posting it, so at most one fill is pending.
     */
    private val fill = Runnable { loadIfNeeded() }

    override var cacheStatusDelegate: BannerCache.CacheStatusDelegate? = null
    override var impressionListener: ImpressionListener? by placement::impressionListener
    override var statisticsListener: AATKit.StatisticsListener? by placement::statisticsListener
    override var collapsibleBannerOptions: CollapsibleBannerOptions? by placement::collapsibleBannerOptions

    /**
     * copyOf returns a new array, so changes by the caller do not reach the placement's history.
     */
    override val creativeHistory: Array<PlacementHistoryInfo?>
        get() = (placement.getCreativeHistory() ?: emptyArray()).let { it.copyOf(it.size) }

    init {
        // nextLoadTime is still 0, so the first load is posted with no delay.
        scheduleLoad()
    }

    override fun consume(): BannerPlacementLayout? = consume(false)

    /**
     * With force, the minimum delay is dropped and the refill starts at once. cacheIsEmpty fires
     * only when this call takes the last banner.
     */
    override fun consume(force: Boolean): BannerPlacementLayout? {
        val layout = banners.poll()
        if (layout == null) {
            Logger.w(this, "Banner cache ${configuration.placementName} is empty")
            return null
        }
        if (banners.isEmpty()) {
            cacheStatusDelegate?.cacheIsEmpty()
        }
        capacity = configuration.size
        if (force) {
            nextLoadTime = 0L
        }
        scheduleLoad()
        return layout
    }

    override fun destroy() {
        // loadIfNeeded checks this flag, so a fill that is already running does nothing.
        destroyed = true
        handler.removeCallbacks(fill)
        request?.let {
            // Cleared before the cancel, so a late completion of this request fails the identity
            // check in onRequestCompleted.
            request = null
            placement.cancel(it)
        }
        banners.forEach(BannerPlacementLayout::destroy)
        banners.clear()
    }

    override fun enableCreativeHistory(size: Int) = placement.enableCreativeHistory(size)

    /**
     * A request already in flight keeps the settings it was made with; the new ones apply from the
     * next load.
     */
    override fun updateRequestConfiguration(requestConfiguration: BannerRequest, shouldRefresh: Boolean) {
        this.requestConfiguration = requestConfiguration
        if (shouldRefresh && banners.isNotEmpty()) {
            banners.forEach(BannerPlacementLayout::destroy)
            banners.clear()
            cacheStatusDelegate?.cacheIsEmpty()
            scheduleLoad()
        }
    }

    /**
     * The default is computed when called; a time already past gives a negative delay, which is
     * clamped to 0.
     */
    private fun scheduleLoad(delay: Long = nextLoadTime - SystemClock.uptimeMillis()) {
        handler.removeCallbacks(fill)
        handler.postDelayed(fill, maxOf(0L, delay))
    }

    private fun loadIfNeeded() {
        if (destroyed || request != null || banners.size >= capacity) {
            return
        }
        // The minimum delay counts from the start of a request: with 2000 ms and a start at 10000,
        // a banner arriving at 10500 lets the next load run at 12000.
        nextLoadTime = SystemClock.uptimeMillis() + configuration.minDelayMillis
        val request = copyOf(requestConfiguration).also { this.request = it }
        placement.requestAd(request) { layout, error -> onRequestCompleted(request, layout, error) }
    }

    private fun onRequestCompleted(request: BannerRequest, layout: BannerPlacementLayout?, error: BannerRequestError?) {
        if (this.request !== request) {
            return
        }
        this.request = null
        if (layout == null) {
            Logger.w(this, "Banner cache ${configuration.placementName} got no banner: ${error?.message}")
            // The retry interval is in seconds, so 10 waits 10000 ms; this wait replaces the
            // minimum delay.
            scheduleLoad(configuration.retryInterval * 1000L)
            return
        }
        banners.add(layout)
        // Fires only when the list goes from empty to one banner.
        if (banners.size == 1) {
            cacheStatusDelegate?.cacheIsNoLongerEmpty()
        }
        if (!firstBannerLoaded) {
            firstBannerLoaded = true
            configuration.delegate?.firstBannerLoaded()
        }
        scheduleLoad()
    }

    /**
     * Each load gets its own BannerRequest, built from the fields of the current template.
     */
    private fun copyOf(template: BannerRequest) = BannerRequest(template.delegate).apply {
        bannerSizes = template.bannerSizes
        targetingInformation = template.targetingInformation
        contentTargetingUrl = template.contentTargetingUrl
        multiContentTargetingUrls = template.multiContentTargetingUrls
        networkKeyReplacements = template.networkKeyReplacements
        gpidExtension = template.gpidExtension
    }
}
