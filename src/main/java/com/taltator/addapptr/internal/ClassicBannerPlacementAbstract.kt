/*
 * Base of the sticky and multi-size banner placements: it loads one banner at a time through the
 * placement's provider, shows it (in placementView, unless a subclass presents it otherwise) until
 * the next one replaces it, reloads on a timer when asked, and keeps the creative history its
 * banners report once it is enabled.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import android.content.Context
import android.view.Gravity
import com.taltator.addapptr.AdType
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.LimitedQueue
import com.taltator.addapptr.internal.module.PlacementHistoryInfo

internal abstract class ClassicBannerPlacementAbstract(name: String, size: BannerSize, context: Context) :
    PlacementImplementation(name, AdType.BANNER, size, true, false) {

    val applicationContext: Context = context.applicationContext
    val placementView = BannerPlacementLayout(size.width, size.height, Gravity.CENTER, applicationContext, false)
    var placementHistory: LimitedQueue<PlacementHistoryInfo>? = null
    val bannerReloader = BannerReloader { reload(false) }
    private var shownAd: BannerAd? = null

    var collapsibleBannerOptions: CollapsibleBannerOptions? = null
        set(value) {
            field = value
            provider?.setCollapsibleBannerLoader(createCollapsibleBannerLoader())
        }

    fun hasAd(): Boolean = shownAd != null

    fun reload(): Boolean = reload(false)

    /**
     * Each banner reload, by hand or by the timer, is an ad space.
     */
    override fun reload(force: Boolean): Boolean {
        reportAdSpace()
        return super.reload(force)
    }

    fun startAutoReload() = bannerReloader.start()

    fun startAutoReload(seconds: Int) {
        bannerReloader.setInterval(seconds)
        bannerReloader.start()
    }

    fun stopAutoReload() = bannerReloader.stop()

    fun setAutoreloadInterval(seconds: Int) = bannerReloader.setInterval(seconds)

    fun setContentGravity(gravity: Int) {
        placementView.contentGravity = gravity
    }

    /**
     * The banner replaces the one shown before, which is released; it is shown once the listener
     * heard of it.
     */
    override fun handleAdLoad(ad: Ad) {
        shownAd?.unload()
        shownAd = ad as BannerAd
        super.handleAdLoad(ad)
        present(ad)
    }

    protected open fun present(ad: BannerAd) = placementView.presentAd(ad)

    override fun addCreativeHistory(item: PlacementHistoryInfo) {
        placementHistory?.add(item)
    }

    override fun isCreativeHistoryEnabled(): Boolean = placementHistory != null

    override fun createCollapsibleBannerLoader() = AdCollapsableBannerLoader(collapsibleBannerOptions)

    override fun onPause() {
        super.onPause()
        shownAd?.pause()
        bannerReloader.pause()
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        shownAd?.resume(activity)
        bannerReloader.resume()
    }
}
