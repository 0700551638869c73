/*
 * Serves in-feed banners one caller request at a time, drawing each load from a pool of
 * BannerAdProvider loaders capped by the configuration's worker count. requestAd validates and
 * claims a request, then requestAdInternal either binds it to an idle or new loader, queues it in
 * pendingRequests, or, while no configs exist, posts a timeout that fails it after 10 seconds
 * unless configsFinishedDownloading retries it first. Each loader's delegate wraps a loaded ad
 * into a BannerPlacementLayout and completes the request, and onAdLoadFinished frees the loader
 * and posts the next queued request. Pause and resume are forwarded to loaders and to delivered
 * ads, which are tracked until their layout reports destruction.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity

import com.taltator.addapptr.AdInfo
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.KeyReplacer
import com.taltator.addapptr.internal.module.LimitedQueue
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.ServerLogger
import com.taltator.addapptr.internal.module.SynchronizedWeakList
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedList
import kotlin.math.min

/**
 * Acts as the destroy listener of every layout it hands out, so destroyed banners drop out of
 * later pause and resume forwarding.
 */
internal class InfeedBannerPlacementImplementation(
    name: String,
    context: Context,
    configuration: BannerConfiguration?,
    infeedPlacementData: InfeedPlacementData
) : PlacementImplementation(name, AdType.BANNER, infeedPlacementData.size, false, false),
    InfeedBannerPlacement,
    BannerPlacementLayout.BannerDestroyListener {

    /**
     * Recently shown creatives of this placement, present only when creative history is enabled.
     */
    var placementHistory: LimitedQueue<PlacementHistoryInfo>? = null
    /**
     * Rebuilds the collapsible loader and pushes it to every existing loader; loaders created
     * later receive it in the bannerAdProvider getter.
     */
    override var collapsibleBannerOptions: CollapsibleBannerOptions? = null
        set(value) {
            field = value
            collapsibleBannerLoader = AdCollapsableBannerLoader(value)
            for (loader in adLoaders) {
                loader.setCollapsibleBannerLoader(collapsibleBannerLoader)
            }
        }
    /**
     * The getter yields null when the shared adDisplayListener holds a listener of another type.
     */
    override var listener: InfeedBannerPlacementListener?
        get() = adDisplayListener as? InfeedBannerPlacementListener
        set(value) {
            Logger.v(this) {
                "Setting listener $value for infeed banner placement $realName " +
                        "(reporting name:$reportingName)"
            }
            adDisplayListener = value
        }

    /**
     * Narrows the downloaded configs to those matching a request's banner sizes before each load.
     */
    val requestConfigHandler: InfeedBannerConfigsHandler
    private val applicationContext: Context
    private val handler: Handler
    /**
     * Ads whose layouts reached a caller; onPause and onResume forward lifecycle to them, and
     * onBannerDestroy removes them.
     */
    private val loadedBannersWeakList: SynchronizedWeakList<Ad>
    /**
     * One entry per request waiting for configs; cancel and configsFinishedDownloading look
     * requests up here to stop their timeout.
     */
    private val emptyConfigAdFailRunnables: MutableList<NoConfigTimeoutRunnable> = ArrayList()
    /**
     * Set in onResume and cleared in onPause; while its referent is null no new loader can be
     * created.
     */
    private var activityReference: WeakReference<Activity?>? = null

    // Multiple bannerAdProvider so we can have multiple infeed ads in placement
    private val adLoaders = mutableListOf<BannerAdProvider>()
    private val configuration: BannerConfiguration
    /**
     * Maps each in-flight request to its loader so cancel can stop exactly that load; entries
     * leave in onAdLoadFinished.
     */
    private val currentAdRequests = mutableMapOf<BannerRequest, BannerAdProvider>()
    /**
     * FIFO of requests that found no free loader; drained by onAdLoadFinished and onResume.
     */
    private val pendingRequests = LinkedList<BannerRequest>()
    private val useGlobalTargeting: Boolean
    private var collapsibleBannerLoader: AdCollapsableBannerLoader
    /**
     * Check order matters: a null listener returns without touching the request, a paused activity
     * fails it and marks it utilized so it cannot be resent, and cancelled or already utilized
     * requests are dropped silently. Ad space is counted here only when manual counting is off.
     */
    override fun requestAd(request: BannerRequest, listener: BannerRequestCompletionListener?) {
        Logger.v(this) {
            "Requested ad for placement $realName " +
                    "(reporting name:$reportingName) with request: $request and listener: $listener"
        }

        if (listener == null) {
            Logger.e(this) { "Ad request ignored, completion listener cannot be null." }
            return
        }

        if (!isActivityResumed) {
            Logger.e(this) {
                "Cannot reload placement: $realName (reporting name:$reportingName) " +
                        "with ad request: $request, activity is paused!"
            }
            listener.onRequestCompleted(null, BannerRequestError("Activity is paused!"))
            request.wasUtilized = true
            return
        }

        if (request.isCancelled) {
            Logger.e(this) { "Ad request ignored, this banner request was cancelled." }
            return
        }

        if (!request.wasUtilized) {
            request.wasUtilized = true
            request.completionListener = listener
        } else {
            Logger.e(this) { "Ad request ignored, this banner request has already been utilized." }
            return
        }

        if (!configuration.isManualAdSpaceCounting) {
            super.reportAdSpace()
        }
        requestAdInternal(request)
    }

    /**
     * This placement never reloads on its own; every load starts from requestAd.
     */
    override fun reload(force: Boolean): Boolean {
        Logger.e(this) {
            "Cannot call \"reloadPlacement\" on this type of placement. " +
                    "Use BannerPlacement.requestAd method instead."
        }
        return false
    }

    /**
     * Called under the placement lock from requestAd, resume, queue draining and config arrival,
     * so loader selection and bookkeeping never interleave.
     */
    @Synchronized
    private fun requestAdInternal(request: BannerRequest) {
        if (!isInitialDelayPassed) {
            Logger.v(this) { "Loading for placement $realName skipped, initial delay of $initialDelay is not reached" }
            return
        }
        if (getConfigs().isNotEmpty()) {
            Logger.v(this) { "Loading ad for placement $realName (reporting name:$reportingName) with request: $request" }
            if (ServerLogger.shouldLog(ServerLogger.Event.LOGLOAD)) {
                ServerLogger.log("LoadAd called for placement:$reportingName, size:$type")
            }
            // Null when every loader is busy at the worker limit or no activity is held; the
            // request then waits in the queue.
            val loader = bannerAdProvider
            if (loader != null) {
                // The delegate is bound before the load starts so every callback completes this
                // request and frees this loader.
                loader.setListener(createLoadListener(request, loader))
                currentAdRequests[request] = loader
                loader.request = request
                reportMediationCycle()
                // No size match fails at once, which also frees the loader through
                // onFailedToLoadAd.
                val configs = requestConfigHandler.filterRequestConfigs(getConfigs(), request)
                if (configs.isEmpty()) {
                    onFailedToLoadAd(
                        request, loader,
                        "No ad configs matching required banner size found."
                    )
                } else {
                    val initialConfigs = filterInitialConfigs(configs)
                    loader.load(KeyReplacer.prepareConfigs(initialConfigs, request.networkKeyReplacements), null)
                }
            } else {
                pendingRequests.add(request)
            }
        } else {
            if (ServerLogger.shouldLog(ServerLogger.Event.LOGLOAD)) {
                ServerLogger.log("LoadAd called for placement without rules available:$reportingName, size:$type")
            }
            // Without configs the request is parked behind a timeout instead of failing
            // immediately, giving a download time to arrive.
            postOnNoConfigFailTimeoutAction(request)
        }
    }

    /**
     * The flag is set once, and the request is then removed from whichever stage holds it: an
     * active loader (cancelled and freed, which also starts the next queued request), the pending
     * queue, or a config timeout.
     */
    @Synchronized
    override fun cancel(request: BannerRequest) {
        Logger.v(this) {
            "Canceling request: $request for placement $realName " +
                    "(reporting name:$reportingName)"
        }
        if (!request.isCancelled) {
            request.isCancelled = true

            val loader = currentAdRequests[request]
            var inProgress = true
            if (loader != null) {
                loader.cancel()
                onAdLoadFinished(request, loader)
            } else if (pendingRequests.contains(request)) {
                pendingRequests.remove(request)
            } else {
                val runnable = emptyConfigAdFailRunnables.find { it.request == request }
                inProgress = runnable != null
                if (runnable != null) {
                    handler.removeCallbacks(runnable)
                    emptyConfigAdFailRunnables.remove(runnable)
                }
            }
            // Only a request still in progress hears of the cancellation, and only once; a
            // completed one keeps its result.
            if (inProgress) {
                request.completionListener?.onRequestCompleted(
                    null, BannerRequestError("Request has been cancelled")
                )
            }
        }
    }

    /**
     * Tracks the runnable so it can be removed before it fires.
     */
    private fun postOnNoConfigFailTimeoutAction(request: BannerRequest) {
        val runnable = NoConfigTimeoutRunnable(request)
        emptyConfigAdFailRunnables.add(runnable)
        handler.postDelayed(runnable, NO_CONFIG_FAIL_TIMEOUT)
    }

    /**
     * The delegate captures its request and loader, so results from different loaders never cross.
     */
    private fun createLoadListener(request: BannerRequest, loader: BannerAdProvider) =
        object : AdLoader.Delegate {
            override fun onAdLoaded(ad: Ad) {
                // Cancel already reported to the caller, so a late ad is unloaded and only the
                // loader is released.
                if (request.isCancelled) {
                    Logger.v(this@InfeedBannerPlacementImplementation) {
                        "Loaded ad for cancelled request: $request"
                    }
                    ad.unload()
                    onAdLoadFinished(request, loader)
                    return
                }

                Logger.v(this@InfeedBannerPlacementImplementation) {
                    "Loaded ad for placement $realName (reporting name:$reportingName) " +
                            "and request: $request"
                }

                handleAdLoad(ad)

                // The ad is tracked and the loader freed before the caller hears of the layout; a
                // null layout unloads the ad and reports an error instead.
                prepareNewBannerPlacementLayout(ad, request)?.let { bannerLayout ->
                    bannerLayout.destroyListener = this@InfeedBannerPlacementImplementation
                    loadedBannersWeakList.add(ad)
                    onAdLoadFinished(request, loader)

                    request.completionListener?.onRequestCompleted(bannerLayout, null)
                    appendLoadedAdData(ad)
                } ?: run {
                    ad.unload()
                    onAdLoadFinished(request, loader)
                    Logger.e(this@InfeedBannerPlacementImplementation) {
                        "Ad for placement $realName (reporting name:$reportingName) and request: " +
                                "$request was loaded, but failed to prepare placement layout."
                    }
                    request.completionListener?.onRequestCompleted(
                        null, BannerRequestError("Failed to prepare placement layout")
                    )
                }
            }

            override fun onFailedToLoadAd(reason: String) {
                onFailedToLoadAd(request, loader, reason)
            }

            // Built from the app ID and placement name, giving "AAT#" + appID + "#" + name.
            override val GPID: String
                get() = "AAT#" + AdRequestParams.appID + "#" + name

            // The remaining delegate hooks do nothing for this placement.
            override fun onAdNotRequested(config: AbstractAdConfig) {
            }

            override fun onAdRequested(config: AbstractAdConfig) {
            }

            override fun onAdResponse(config: AbstractAdConfig) {
            }

            override fun onAdWillStartLoading(ad: Ad) {
            }

            override fun reportRequest(config: AbstractAdConfig) {
            }
        }

    /**
     * The loader is freed first so queued requests proceed; cancelled requests get no second
     * callback, since cancel already sent one.
     */
    private fun onFailedToLoadAd(request: BannerRequest, loader: BannerAdProvider, reason: String) {
        onAdLoadFinished(request, loader)

        Logger.v(this@InfeedBannerPlacementImplementation) {
            "Failed to load ad for placement " +
                    "$realName (reporting name:$reportingName) and request: $request"
        }
        if (!request.isCancelled) {
            request.completionListener?.onRequestCompleted(null, BannerRequestError(reason))
        }
    }

    /**
     * Dimensions come from the ad's custom size when present, which also decides whether they are
     * pixels; otherwise from the config's banner size, falling back to the ad's own.
     */
    private fun prepareNewBannerPlacementLayout(ad: Ad, request: BannerRequest): BannerPlacementLayout? {
        if (ad !is BannerAd) {
            Logger.e(this) {
                "Cannot prepare banner placement layout, " +
                        "returned ad $ad is not an instance of BannerAd"
            }
            return null
        }
        val bannerSize = ad.config.bannerSize ?: ad.bannerSize
        if (bannerSize != null) {
            val width: Int
            val height: Int
            var widthHeightInPixels = false
            val customSize = ad.getCustomSize()
            if (customSize != null) {
                width = customSize.width
                height = customSize.height
                widthHeightInPixels = customSize.areDimensionsInPixels()
            } else {
                // A 320x53 ad served for a request that accepts 320x50 is laid out at 320x50, so
                // the layout matches the requested size.
                if (bannerSize == BannerSize.Banner320x53 &&
                    request.bannerSizes?.contains(BannerSize.Banner320x50) == true
                ) {
                    width = BannerSize.Banner320x50.width
                    height = BannerSize.Banner320x50.height
                } else {
                    width = bannerSize.width
                    height = bannerSize.height
                }
            }

            val bannerPlacementLayout = BannerPlacementLayout(
                width, height, Gravity.CENTER, applicationContext, widthHeightInPixels
            )

            // Price info is attached for every network except ADMOBBIDDING.
            if (ad.configForReporting?.network != AdNetwork.ADMOBBIDDING) {
                bannerPlacementLayout.adInfo = AdInfo(ad.AATKitPriceInfo)
            }
            bannerPlacementLayout.presentAd(ad)
            return bannerPlacementLayout
        }
        Logger.e(this) { "Error, banner ad does not have information about size." }
        return null
    }

    /**
     * Releases the loader and takes the next queued request. The request is posted rather than run
     * directly, so it starts after the current call has returned.
     */
    @Synchronized
    private fun onAdLoadFinished(request: BannerRequest, loader: BannerAdProvider) {
        loader.setListener(null)
        loader.request = null
        currentAdRequests.remove(request)
        // now that we have finished one request, check if we planned another
        val nextRequest: BannerRequest? = pendingRequests.poll()
        if (nextRequest != null) {
            handler.post { requestAdInternal(nextRequest) }
        }
    }

    /**
     * Reuses the first idle loader, otherwise creates one while under the worker limit and an
     * activity is held. For example, with two workers both loading, the getter returns null and
     * the request is queued.
     */
    private val bannerAdProvider: BannerAdProvider?
        get() {
            // find first loader that is not loading
            var loader = adLoaders.firstOrNull { !it.isLoading }

            // if there is none, and we did not reach the limit yet, add new loader
            if (loader == null && adLoaders.size < configuration.numberOfWorkers) {
                val activity: Activity? = activityReference?.get()
                if (activity != null) {
                    loader = BannerAdProvider(size!!, stats, realName, useGlobalTargeting)
                    // A new loader gets the current collapsible settings and is resumed at once,
                    // because it missed the earlier onResume.
                    loader.setCollapsibleBannerLoader(collapsibleBannerLoader)
                    loader.onResume(activity)
                    adLoaders.add(loader)
                } else {
                    Logger.e(this) { "Cannot prepare ad loader- activity is null!" }
                }
            }
            return loader
        }

    /**
     * Timeouts are cancelled and their requests collected before retrying, because
     * requestAdInternal may append new runnables to the same list while it is being iterated.
     */
    override fun configsFinishedDownloading() {
        super.configsFinishedDownloading()
        val requests: MutableList<BannerRequest> =
            ArrayList()
        for (runnable in emptyConfigAdFailRunnables) {
            handler.removeCallbacks(runnable)
            requests.add(runnable.request)
        }
        emptyConfigAdFailRunnables.clear()
        for (request in requests) {
            requestAdInternal(request)
        }
    }

    /**
     * Clearing the activity reference stops new loaders from being created while paused.
     */
    override fun onPause() {
        super.onPause()
        for (loader in adLoaders) {
            loader.onPause()
        }
        loadedBannersWeakList.getElements().forEach(Ad::pause)
        if (activityReference != null) {
            activityReference!!.clear()
        }
    }

    /**
     * Restores at most as many queued requests as there are worker slots not yet taken by loaders.
     * For example, with three pending requests, two workers and no loaders, two are restarted and
     * the third waits for onAdLoadFinished.
     */
    @Synchronized
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        for (loader in adLoaders) {
            loader.onResume(activity)
        }
        loadedBannersWeakList.getElements().forEach { it.resume(activity) }
        activityReference = WeakReference(activity)

        if (pendingRequests.isNotEmpty() && adLoaders.size < configuration.numberOfWorkers) {
            val requestsToRestore = min(pendingRequests.size, configuration.numberOfWorkers - adLoaders.size)
            for (i in 0 until requestsToRestore) {
                val nextRequest: BannerRequest? = pendingRequests.poll()
                if (nextRequest != null) {
                    requestAdInternal(nextRequest)
                } else {
                    Logger.e(this) {
                        "Failed to request ad reload on resume, pending requests queue " +
                                "is already empty."
                    }
                }
            }
        }
    }

    /**
     * Stops lifecycle forwarding to an ad whose layout was destroyed.
     */
    override fun onBannerDestroy(ad: Ad) {
        loadedBannersWeakList.remove(ad)
    }

    override val adType: AdType
        get() = AdType.BANNER

    /**
     * Allowed only with manual counting, the mirror of requestAd's automatic counting.
     */
    override fun countAdSpace() {
        Logger.v(this) {
            "CountAdSpace method called for placement $realName " +
                    "(reporting name:$reportingName)"
        }
        if (configuration.isManualAdSpaceCounting) {
            super.reportAdSpace()
        } else {
            Logger.e(this) {
                "Automatic adspace counting is enabled, manual counting is not permitted."
            }
        }
    }

    /**
     * Enabling works once; later calls log the existing limit and leave it unchanged.
     */
    override fun enableCreativeHistory(size: Int) {
        placementHistory?.let {
            Logger.e(this) { "placementHistory already enabled with size ${placementHistory?.limit ?: 0}" }
        } ?: run {
            placementHistory = LimitedQueue(size)
        }
    }

    /**
     * Null while creative history is disabled.
     */
    override fun getCreativeHistory() = placementHistory?.toTypedArray()

    /**
     * Ignored while creative history is disabled.
     */
    override fun addCreativeHistory(item: PlacementHistoryInfo) {
        placementHistory?.add(item)
    }

    // Returns whether creative history is enabled for the placement.
    override fun isCreativeHistoryEnabled(): Boolean = placementHistory != null

    /**
     * Prepares debug information about the current state of the placement.
     * @return an instance of [PlacementDebugInfo].
     */
    override fun getDebugInfo() = PlacementDebugInfo(
        name,
        "InfeedBannerPlacement",
        bannerAutoReloadInterval = 0L,
        initialDelay = initialDelay,
        remainingTime = remainingTimeBeforeStartLoading,
        loadedAdsNetworkName = loadedAdNames,
        isAdQualityActive = isAdQualityActive,
        isLoadingNewAd = adLoaders.any { it.isLoading },
        lastShownAdNetworkName = lastShownAd,
        placementHistory = placementHistory?.toTypedArray()
    )

    /**
     * Fails a request that never got configs; it first removes itself so cancel and
     * configsFinishedDownloading no longer find it.
     */
    private inner class NoConfigTimeoutRunnable(val request: BannerRequest) :
        Runnable {
        override fun run() {
            emptyConfigAdFailRunnables.remove(this)
            request.completionListener?.onRequestCompleted(
                null,
                BannerRequestError("Config for placement: $realName (reporting name:$reportingName) is empty")
            )
        }
    }

    companion object {
        /**
         * Milliseconds, as passed to postDelayed.
         */
        private const val NO_CONFIG_FAIL_TIMEOUT: Long = 10000
    }

    /**
     * Runs after the property initializers above; the first collapsible loader is built from the
     * configuration's collapsible options.
     */
    init {
        useGlobalTargeting = infeedPlacementData.useGlobalTargeting
        requestConfigHandler = infeedPlacementData.configHandler
        // A null configuration falls back to a default BannerConfiguration.
        this.configuration = configuration?.let { BannerConfiguration(it) } ?: run {
            BannerConfiguration()
        }
        applicationContext = context
        // Delayed and queued work runs on the creating thread's looper when it has one, or else on
        // the main looper.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        loadedBannersWeakList = SynchronizedWeakList()
        collapsibleBannerLoader = AdCollapsableBannerLoader(this.configuration.collapsibleBannerOptions)
    }
}
