/*
 * Ads that play the RTB SDK's part for one of its DSP bidders (AdMob bidding, Meta bidding), so a
 * rule can name the bidder's network: the bidder gets the rule's ids, collects its signals, and
 * renders them at once as the winning creative, as no RTB server takes part here; the bidder's
 * delegate calls become the Ad's notifications. A key is the AdMob ad unit id, or
 * "appId:placementId" for Meta.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.util.Size
import android.view.View
import com.rtb.sdk.RTBDSPDelegate
import com.rtb.sdk.protocols.RTBBidderExtraInfo
import com.rtb.sdk.protocols.RTBDSPBannerDelegate
import com.rtb.sdk.protocols.RTBDSPBannerProtocol
import com.rtb.sdk.protocols.RTBDSPInterstitialDelegate
import com.rtb.sdk.protocols.RTBDSPInterstitialProtocol
import com.rtb.sdk.protocols.RTBDSPProtocol
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.networkhelpers.AdMobDSPHelper
import com.taltator.addapptr.internal.ad.networkhelpers.MetaBiddingHelper

/**
 * Sets up a bidder according to its adapter kind. An AdMob bidder gets the activity, the key as
 * its ad unit id, and the waterfall id as its request id. A Meta bidder gets the activity and the
 * key split at the first colon, so "123:456" gives app id "123" and placement id "456". A key with
 * no colon gives its whole text to both. Any other kind of bidder only gets the signals delegate.
 */
private fun RTBDSPProtocol.setUp(activity: Activity, adId: String, waterfallId: String, delegate: RTBDSPDelegate) {
    when (this) {
        is AdMobDSPHelper.AdMobDSPAdapterInterface -> {
            this.activity = activity
            adID = adId
            requestId = waterfallId
        }
        is MetaBiddingHelper.MetaBiddingAdapterInterface -> {
            this.activity = activity
            appId = adId.substringBefore(':')
            placementId = adId.substringAfter(':')
        }
    }
    // Every kind of bidder gets the signals delegate. The load methods call this and set
    // adDelegate before loadSignals, so the bidder's callbacks reach this ad.
    signalsDelegate = delegate
}

/**
 * The RTB server's answer: the bidder's own signals are its winning creative.
 */
private fun RTBDSPProtocol.renderSignals(signals: Map<String, String?>) =
    renderCreative(signals.entries.joinToString("&") { "${it.key}=${it.value}" }, RTBBidderExtraInfo(null, null))

/**
 * Fullscreen form. makeBidder is called once per load, so each load gets a new bidder of the
 * network's kind.
 */
internal class RTBBidderFullscreen(private val makeBidder: () -> RTBDSPInterstitialProtocol) :
    FullscreenAd(), RTBDSPDelegate, RTBDSPInterstitialDelegate {

    // Null before the first load and after unload. Showing and unloading both go through this
    // field.
    private var bidder: RTBDSPInterstitialProtocol? = null

    // Returns true at once; the result comes later through the callbacks. Collected signals are
    // rendered as the creative, then dspAdViewDidReceiveAd reports the load. A failure to collect
    // signals or to receive the ad reports a failed load instead.
    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        val bidder = makeBidder().also { bidder = it }
        bidder.setUp(activity, adId, waterfallId, this)
        bidder.adDelegate = this
        bidder.loadSignals()
        return true
    }

    // Without a bidder, before load or after unload, showing fails and returns false.
    override fun showInternal(): Boolean = bidder?.show(activity) ?: false

    // Clearing the field after unload makes a later show return false.
    override fun unloadInternal() {
        bidder?.unload()
        bidder = null
    }

    // Renders on the protocol that reported the signals, so the bidder that collected them is the
    // one that gets its own creative.
    override fun didCollectSignals(protocol: RTBDSPProtocol, signals: Map<String, String?>) = protocol.renderSignals(signals)
    override fun didFailToCollectSignals(protocol: RTBDSPProtocol, error: String) = notifyListenerThatAdFailedToLoad(error)
    override fun dspAdViewDidReceiveAd(protocol: RTBDSPInterstitialProtocol, bidder: String) = notifyListenerThatAdWasLoaded()
    override fun dspAdViewDidFailToReceiveAd(protocol: RTBDSPInterstitialProtocol, error: String?, bidder: String) =
        notifyListenerThatAdFailedToLoad(error)
    override fun dspAdViewDidRecordClick(protocol: RTBDSPInterstitialProtocol, bidder: String) = notifyListenerThatAdWasClicked()
    // The app resuming after the ad is what reports the dismissal.
    override fun dspAdViewDidResumeAfterAd(protocol: RTBDSPInterstitialProtocol, bidder: String) = fallbackNotifyListenerThatAdWasDismissed()

    // Reports the pause before the impression, in that order.
    override fun dspAdViewDidPauseForAd(protocol: RTBDSPInterstitialProtocol, bidder: String) {
        notifyListenerPauseForAd()
        notifyListenerThatAdIsShown()
    }
}

/**
 * Banner form. It sets the banner size before loading signals and exposes the bidder's view
 * instead of showing.
 */
internal class RTBBidderBanner(private val makeBidder: () -> RTBDSPBannerProtocol) :
    BannerAd(), RTBDSPDelegate, RTBDSPBannerDelegate {

    private var bidder: RTBDSPBannerProtocol? = null

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        val bidder = makeBidder().also { bidder = it }
        bidder.setUp(activity, adId, waterfallId, this)
        bidder.adDelegate = this
        // The rule's BannerSize becomes an android.util.Size; for example, 320 by 50 gives
        // Size(320, 50).
        bidder.setBannerSize(Size(size.width, size.height))
        bidder.loadSignals()
        return true
    }

    /**
     * Null until a bidder exists and again after unload.
     */
    override fun getBannerView(): View? = bidder?.bannerView

    override fun unloadInternal() {
        bidder?.unload()
        bidder = null
    }

    override fun didCollectSignals(protocol: RTBDSPProtocol, signals: Map<String, String?>) = protocol.renderSignals(signals)
    override fun didFailToCollectSignals(protocol: RTBDSPProtocol, error: String) = notifyListenerThatAdFailedToLoad(error)
    override fun dspAdViewDidReceiveAd(protocol: RTBDSPBannerProtocol, bidder: String) = notifyListenerThatAdWasLoaded()
    override fun dspAdViewDidFailToReceiveAd(protocol: RTBDSPBannerProtocol, error: String?, bidder: String) =
        notifyListenerThatAdFailedToLoad(error)
    /**
     * Unlike the fullscreen form, a banner's pause only reports the pause and counts no impression
     * here.
     */
    override fun dspAdViewDidPauseForAd(protocol: RTBDSPBannerProtocol, bidder: String) = notifyListenerPauseForAd()
    override fun dspAdViewDidRecordClick(protocol: RTBDSPBannerProtocol, bidder: String) = notifyListenerThatAdWasClicked()
}
