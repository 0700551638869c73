/*
 * Shows FeedAd banner ads for one placement through a shared FeedAd SDK that is driven by
 * placement ID. loadInternal resolves the placement, builds the FeedAdView, applies the optional
 * spinner and shutter settings, and then either requests a new ad or reuses one that is already
 * active. SDK events come back through a single listener that is registered globally on FeedAd.
 * The listener filters those events by the stored placement ID and reports them to the base class.
 * unloadInternal must remove that listener, or it keeps getting events after the banner is gone.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import com.feedad.android.FeedAd
import com.feedad.android.FeedAdError
import com.feedad.android.FeedAdListener
import com.feedad.android.FeedAdView
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.FeedAdHelper
import com.taltator.addapptr.internal.module.AdNetworkConfigurationsHelper
import com.taltator.addapptr.internal.module.Logger

internal class FeedAdBanner : BannerAd() {
    /**
     * The view that getBannerView hands out; it is null before a load and after an unload.
     */
    private var feedAdView: FeedAdView? = null
    /**
     * Kept so that unloadInternal can deregister the exact instance that was added to FeedAd.
     */
    private var feedAdListener: FeedAdListener? = null
    /**
     * Set only once a request or reuse has succeeded; callbacks for any other placement are
     * ignored.
     */
    private var feedAdPlacementId: String? = null
    /**
     * Turns true once an ad counts as loaded, so a later onError is reported as expiry rather than
     * as a failed load.
     */
    private var canReportExpiration: Boolean = false

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // A null result ends the load with a failure before any view or listener is created.
        val placementId = FeedAdHelper.initAndExtractPlacementId(activity.application, adId)
        if (placementId == null) {
            notifyListenerThatAdFailedToLoad("Failed to initialise FeedAd")
            return false
        }

        feedAdListener = createFeedAdListener()

        feedAdView = FeedAdView(this@FeedAdBanner.activity, placementId)

        val feedAdOptions = AdNetworkConfigurationsHelper.adNetworkOptions?.feedAdOptions
        feedAdOptions?.disableSpinner?.let {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Found value: $it for FeedAd banner disable spinner setting in configuration object.",
                    )
                )
            }
            // The config flag is inverted, so disableSpinner = true turns the loading indicator
            // off.
            feedAdView?.setShowLoadingIndicator(!it)   // Spinner to be shown = disable spinner set to false
        }

        AdNetworkConfigurationsHelper.adNetworkOptions?.feedAdOptions?.shutterColor?.let {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.log(
                    Log.VERBOSE,
                    Logger.formatMessage(
                        this,
                        "Found value: $it for FeedAd banner shutter color setting in configuration object.",
                    )
                )
            }
            // The configured colour is wrapped in a ColorDrawable and used as the shutter.
            feedAdView?.setShutterDrawable(ColorDrawable(it))
        }

        // There are three cases: no ad is active or pending and a request is allowed, so a new ad
        // is requested; an ad is already active, so it is reused and reported as loaded right
        // away; otherwise the load fails.
        if (!FeedAd.isActive(placementId) && !FeedAd.isRequesting(placementId) && FeedAd.canRequestAd(placementId)) {
            FeedAd.addListener(feedAdListener)
            FeedAd.requestAd(placementId, FeedAdHelper.createAdRequestOptions(targetingInformation))
        } else if (FeedAd.isActive(placementId)) {
            FeedAd.addListener(feedAdListener)

            // The reused ad is already live, so any later error counts as expiry.
            canReportExpiration = true
            notifyListenerThatAdWasLoaded()
        } else {
            notifyListenerThatAdFailedToLoad("FeedAd banner can't be requested")
            return false
        }
        // Stored only on the two success paths, which the listener's placement filters depend on.
        feedAdPlacementId = placementId
        return true
    }

    override fun unloadInternal() {
        // FeedAd holds listeners globally, so removing this one stops events from reaching an
        // unloaded banner.
        feedAdListener?.let {
            FeedAd.removeListener(it)
            feedAdListener = null
        }
        feedAdView = null
    }

    override fun getBannerView(): View? {
        return feedAdView
    }

    private fun createFeedAdListener(): FeedAdListener {
        return object : FeedAdListener {
            override fun onAdLoaded(placementId: String) {
                if (placementId != feedAdPlacementId) {
                    return
                }

                canReportExpiration = true
                notifyListenerThatAdWasLoaded()
            }

            /**
             * Placement completion is received but not reported.
             */
            override fun onPlacementComplete(placementId: String) {
            }

            override fun onOpened(placementId: String) {
                // An open only counts as a click when this banner's view is on screen and the
                // placement matches.
                if (feedAdView?.isShown == true && placementId == feedAdPlacementId) {
                    notifyListenerPauseForAd()
                    notifyListenerThatAdWasClicked()
                }
            }

            /**
             * A null placement ID is treated as belonging to some other banner and ignored.
             */
            override fun onError(placementId: String?, error: FeedAdError) {
                if (placementId == null || placementId != feedAdPlacementId) {
                    return
                }

                if (canReportExpiration) {
                    notifyListenerThatAdExpired()
                } else {
                    notifyListenerThatAdFailedToLoad(error.errorMessage)
                }
            }
        }
    }
}
