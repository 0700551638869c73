/*
 * Declares the contract for a banner cache that hands out loaded banner layouts, reports when it
 * becomes empty or refilled, and accepts listeners and request settings.
 */
package com.taltator.addapptr

import com.taltator.addapptr.internal.module.PlacementHistoryInfo

interface BannerCache {
  fun consume(): BannerPlacementLayout?

  /**
   * Hands out the oldest cached banner, or null when none is ready; the cache then refills, after
   * the configured minimum delay since its last load unless [force] is true.
   */
  fun consume(force: Boolean): BannerPlacementLayout?

  fun destroy()

  /**
   * The size argument sets the capacity of the history that creativeHistory exposes.
   */
  fun enableCreativeHistory(size: Int)

  var cacheStatusDelegate: CacheStatusDelegate?

  var impressionListener: ImpressionListener?

  var statisticsListener: AATKit.StatisticsListener?

  val creativeHistory: Array<PlacementHistoryInfo?>

  var collapsibleBannerOptions: CollapsibleBannerOptions?

  fun updateRequestConfiguration(requestConfiguration: BannerRequest, shouldRefresh: Boolean)

  /**
   * Because this is a fun interface, Kotlin callers can pass a lambda.
   */
  fun interface CacheDelegate {
    fun firstBannerLoaded()
  }

  /**
   * Both callbacks are needed because the cache signals each transition between empty and
   * non-empty.
   */
  interface CacheStatusDelegate {
    fun cacheIsNoLongerEmpty()

    fun cacheIsEmpty()
  }
}
