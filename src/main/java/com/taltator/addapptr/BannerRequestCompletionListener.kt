package com.taltator.addapptr

/**
 * Hears how a [BannerRequest] ended: with a layout holding the banner, or with an error.
 */
fun interface BannerRequestCompletionListener {
  /**
   * Exactly one of [layout] and [error] is non-null.
   */
  fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?)
}
