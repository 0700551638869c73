/*
 * The view a banner is shown in: a frame of a given size (dp, or pixels when asked; 0 wraps the
 * content) that presents one banner ad's view at its content gravity, carries the ad's info and
 * tells its placement when the app destroys it.
 */
package com.taltator.addapptr

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import com.taltator.addapptr.internal.module.Utils

/**
 * A banner's view, handed out by multi-size and in-feed placements and banner caches (and a sticky
 * placement's placementView): add it to your layout, and [destroy] it when it is no longer shown.
 */
class BannerPlacementLayout internal constructor(
  private val bannerWidth: Int,
  private val bannerHeight: Int,
  gravity: Int,
  context: Context,
  private val widthHeightInPixels: Boolean
) : FrameLayout(context) {

  /**
   * What is known of the banner shown, such as its price; null when nothing is.
   */
  var adInfo: AdInfo? = null
    internal set

  internal var destroyListener: BannerDestroyListener? = null
  private var ad: BannerAd? = null

  internal var contentGravity = gravity
    set(value) {
      field = value
      for (i in 0 until childCount) {
        (getChildAt(i).layoutParams as LayoutParams).gravity = value
      }
      requestLayout()
    }

  init {
    layoutParams = ViewGroup.LayoutParams(pixels(bannerWidth), pixels(bannerHeight))
  }

  private fun pixels(size: Int) = when {
    size <= 0 -> ViewGroup.LayoutParams.WRAP_CONTENT
    widthHeightInPixels -> size
    else -> Utils.convertDpToPixel(context, size)
  }

  /**
   * Shows the ad's view in place of what was shown; its impression counts once it is attached to
   * a window.
   */
  internal fun presentAd(ad: BannerAd) {
    removeAllViews()
    this.ad = ad
    val view = ad.getBannerView() ?: return
    (view.parent as? ViewGroup)?.removeView(view)
    ad.startImpressionTracking()
    addView(view, LayoutParams(pixels(bannerWidth), pixels(bannerHeight), contentGravity))
  }

  /**
   * Removes and releases the banner; call it once the layout is no longer shown.
   */
  fun destroy() {
    removeAllViews()
    val ad = ad ?: return
    this.ad = null
    ad.unload()
    destroyListener?.onBannerDestroy(ad)
  }

  internal interface BannerDestroyListener {
    fun onBannerDestroy(ad: Ad)
  }
}
