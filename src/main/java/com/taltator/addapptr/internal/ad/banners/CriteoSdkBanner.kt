/*
 * Loads a Criteo banner in stages: it prepares SDK arguments from the ad id, requests a bid, and
 * creates and loads a banner view only when the bid meets the configured floor price. Results
 * reach the caller through the inherited notify methods, mostly from the asynchronous bid callback
 * or the view listener. unloadInternal destroys the view that the callback created.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoBannerAdListener
import com.criteo.publisher.CriteoBannerView
import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.model.AdSize
import com.criteo.publisher.model.BannerAdUnit
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.CriteoSdkHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList

internal class CriteoSdkBanner : BannerAd() {
    private var bannerView: CriteoBannerView? = null
    /**
     * Stays 0.0 until a bid arrives, then holds that bid's price, even when it falls below the
     * floor.
     */
    override var price: Double = 0.0

    override fun getBannerView(): CriteoBannerView? {
        return bannerView
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        val argsResult = CriteoSdkHelper.initAndPrepareCriteoSdkArguments(adId, activity.application)
        if (argsResult is ActionResult.Error) {
            notifyListenerThatAdFailedToLoad(argsResult.message)
            return false
        }
        // Only the Error case returned above, so the code from here on treats the result as
        // Success.
        argsResult as ActionResult.Success

        val adSize = size.let {
            // Banner320x53 is requested from Criteo as 320x50. Every other size is passed with its
            // own width and height.
            if (it == BannerSize.Banner320x53) AdSize(320, 50) else AdSize(it.width, it.height)
        }
        val adUnit = BannerAdUnit(argsResult.value.adUnit, adSize)
        // This sets the child-directed flag on the shared Criteo instance on every load, before
        // the bid request.
        Criteo.getInstance().setTagForChildDirectedTreatment(ChildNetworkStopList.isChildDirected)
        Criteo.getInstance().loadBid(adUnit) { bid ->
            if (bid == null) {
                notifyListenerThatAdFailedToLoad("No bid available from CriteoSDK")
            } else {
                price = bid.price
                // The floor is inclusive: a bid of 1.0 against a floor of 1.0 still loads the
                // view.
                if (price >= argsResult.value.floorPrice) {
                    bannerView = CriteoBannerView(activity.baseContext)
                    bannerView?.setCriteoBannerAdListener(createListener())
                    bannerView?.loadAd(bid)
                } else {
                    notifyListenerThatAdFailedToLoad("Floor price not reached.")
                }
            }
        }
        // True only means the bid request was sent. Whether the ad loaded or failed is reported
        // later.
        return true
    }

    private fun createListener() = object : CriteoBannerAdListener {
        override fun onAdClicked() {
            // The pause notification is sent before the click notification.
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onAdLeftApplication() {
            // Ignore
        }

        override fun onAdReceived(criteoBannerView: CriteoBannerView) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdFailedToReceive(criteoErrorCode: CriteoErrorCode) {
            notifyListenerThatAdFailedToLoad("Obtained error code $criteoErrorCode")
        }
    }

    override fun unloadInternal() {
        bannerView?.destroy()
        // Clearing the field makes getBannerView return null after unload.
        bannerView = null
    }
}
