/*
 * Serves a blank banner with no ad network behind it: loading builds a plain View and reports
 * success at once, and unloading drops the view so getBannerView returns null until the next load.
 */
package com.taltator.addapptr.internal.ad.banners

import android.app.Activity
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.BannerAd

internal class EmptyBanner : BannerAd() {
    private var bannerView: View? = null
    override fun getBannerView(): View? {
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
        bannerView = View(activity)
        // Both notifications fire synchronously, loaded first, before loadInternal returns true.
        notifyListenerThatAdWasLoaded()
        notifyListenerThatShowingEmpty()
        return true
    }

    override fun unloadInternal() {
        bannerView = null
    }
}
