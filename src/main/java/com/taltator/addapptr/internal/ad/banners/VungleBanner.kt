/*
 * Loads a Vungle banner in two steps. VungleHelper.makeRequest resolves the placement, and on
 * success a VungleBannerView of the mapped size is created, loaded and centred inside a
 * FrameLayout that becomes the view handed to the host. The load result reaches the host only
 * through the banner listener, which checks that the wrapper still exists and that each event
 * belongs to the stored placement. unloadInternal clears the wrapper, finishes and detaches the
 * SDK view and forgets the placement, so late callbacks are ignored or reported as failures.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.ad.networkhelpers.VungleHelper
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class VungleBanner : BannerAd() {
    private var bannerView: FrameLayout? = null
    /**
     * Placement of the current load; listener callbacks for any other placement are ignored.
     */
    private var placementReferenceId: String? = null
    private var vungleBannerView: VungleBannerView? = null

    override fun getBannerView(): FrameLayout? = bannerView

    fun setBannerView(bannerView: FrameLayout?) {
        this.bannerView = bannerView
    }

    override fun loadInternal(
        activity: Activity,
        adId: String,
        size: BannerSize,
        collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?,
        waterfallId: String,
        gpid: String?
    ): Boolean {
        // 320x53 and 320x50 both request the standard banner, 768x90 requests the leaderboard and
        // 300x250 the MREC; any other size fails synchronously.
        val adSize = when (size) {
            BannerSize.Banner320x53, BannerSize.Banner320x50 -> VungleAdSize.BANNER
            BannerSize.Banner768x90 -> VungleAdSize.BANNER_LEADERBOARD
            BannerSize.Banner300x250 -> VungleAdSize.MREC
            else -> {
                notifyListenerThatAdFailedToLoad("unsupported size")
                return false
            }
        }

        // The return value of makeRequest becomes the result of loadInternal; the views are built
        // only in onSucceeded.
        return VungleHelper.makeRequest(activity, adId,
            object : VungleHelper.LoadListener {
                override fun onSucceeded(placementId: String) {
                    placementReferenceId = placementId
                    vungleBannerView =
                        VungleBannerView(activity, placementId, adSize).apply {
                            adListener = createBannerAdListener()
                            load()
                        }

                    // The SDK view keeps its own size and is centred inside the wrapper.
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                    setBannerView(FrameLayout(activity))
                    bannerView?.addView(vungleBannerView, params)
                }

                override fun onFailed(reason: String) {
                    notifyListenerThatAdFailedToLoad(reason)
                }
            }
        )
    }

    override fun unloadInternal() {
        setBannerView(null)
        vungleBannerView?.finishAd()
        vungleBannerView?.adListener = null
        vungleBannerView = null
        placementReferenceId = null
    }

    private fun createBannerAdListener() = object : BannerAdListener {
        override fun onAdLoaded(baseAd: BaseAd) {
            // When the ad cannot be played, neither success nor failure is reported here. A null
            // wrapper, as after unloadInternal, reports a failure instead of a load.
            if (!baseAd.canPlayAd()) {
                return
            } else if (bannerView == null) {
                notifyListenerThatAdFailedToLoad("Vungle banner is null")
                return
            }
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdStart(baseAd: BaseAd) = Unit
        override fun onAdImpression(baseAd: BaseAd) = Unit
        override fun onAdEnd(baseAd: BaseAd) = Unit
        override fun onAdLeftApplication(baseAd: BaseAd) = Unit
        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            // The String? equals extension lets a null placementReferenceId match only a null
            // placementId, so after unload, events carrying a real placement are dropped.
            if (placementReferenceId.equals(baseAd.placementId, ignoreCase = false)) {
                notifyListenerThatAdFailedToLoad(adError.localizedMessage)
            }
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) = Unit
        override fun onAdClicked(baseAd: BaseAd) {
            if (placementReferenceId.equals(baseAd.placementId, ignoreCase = false)) {
                notifyListenerPauseForAd()
                notifyListenerThatAdWasClicked()
            }
        }
    }

    override fun getAdditionalInfo(): String? {
        // Without a view this yields "creativeId:null".
        return "creativeId:${vungleBannerView?.creativeId}"
    }
}
