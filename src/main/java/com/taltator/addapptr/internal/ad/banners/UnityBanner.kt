/*
 * Loads a Unity Ads banner. The helper initialises the SDK and yields the placement ID, the
 * requested BannerSize is mapped to a Unity size, and a BannerView is created, given its listener
 * and loaded at once. The listener forwards load, failure and click events and ignores shown and
 * left-application events.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.UnityHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

internal class UnityBanner : BannerAd() {

    private var bannerView: BannerView? = null

    override fun getBannerView() = bannerView

    fun setBannerView(bannerView: BannerView?) {
        this.bannerView = bannerView
    }

    override fun loadInternal(
        activity: Activity, adId: String, size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String, gpid: String?
    ): Boolean {
        // let is inline, so returning false in the Error branch exits loadInternal after the
        // failure has been reported.
        val placementId = UnityHelper.initAndExtractPlacementId(adId, activity).let { result ->
            when (result) {
                is ActionResult.Error -> {
                    notifyListenerThatAdFailedToLoad(result.message)
                    return false
                }
                is ActionResult.Success<*> -> {
                    result.value as String
                }
            }
        }

        // Only the two 320-wide sizes and Banner768x90 are accepted. Both 320 sizes request 320x50
        // and Banner768x90 requests 728x90, while any other size fails before a view is created.
        val unitySize = when (size) {
            BannerSize.Banner320x53, BannerSize.Banner320x50 -> UnityBannerSize(320, 50)
            BannerSize.Banner768x90 -> UnityBannerSize(728, 90)
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }
        // The listener is set before load(), and the view is stored only after loading has
        // started.
        val banner = BannerView(activity, placementId, unitySize).apply {
            listener = createIListener()
            load()
        }
        setBannerView(banner)
        return true
    }

    /**
     * Destroys the SDK banner created in loadInternal.
     */
    override fun unloadInternal() {
        bannerView?.destroy()
    }

    private fun createIListener() = object : BannerView.IListener {
        override fun onBannerLoaded(bannerAdView: BannerView) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
            notifyListenerThatAdFailedToLoad(errorInfo.errorMessage)
        }

        override fun onBannerShown(bannerAdView: BannerView) {

        }

        override fun onBannerClick(bannerAdView: BannerView) {
            notifyListenerPauseForAd()
            notifyListenerThatAdWasClicked()
        }

        override fun onBannerLeftApplication(bannerAdView: BannerView) {
        }
    }
}
