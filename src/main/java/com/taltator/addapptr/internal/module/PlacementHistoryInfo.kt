package com.taltator.addapptr.internal.module

import android.graphics.Bitmap

/**
 * One entry of a placement's creative history: which network and key served a banner, when, how
 * it looked and anything else worth noting.
 */
class PlacementHistoryInfo(
  val networkName: String,
  val adId: String,
  val timestamp: Long,
  val screenshot: Bitmap?,
  val additionalInfo: String?
) {
  override fun toString() = "PlacementHistoryInfo{networkName=$networkName, adId=$adId, timestamp=$timestamp}"
}
