/*
 * Holds the settings for creating a banner cache: the placement name, a size clamped to the range
 * 1 to 5, request settings, a retry interval and the minimum delay between loads.
 */
package com.taltator.addapptr

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

class BannerCacheConfiguration {

  /**
   * Placement name
   */
  val placementName: String

  /**
   * How many ads to create (from 1 to 5)
   */
  val size: Int

  /**
   * Delegate notified when the first banner is loaded
   */
  var delegate: BannerCache.CacheDelegate? = null

  /**
   * Indicates if an additional ad is loaded at start
   */
  @get:JvmName("shouldCacheAdditionalAdAtStart")
  var shouldCacheAdditionalAdAtStart = false

  /**
   * Configuration settings for the cached banners' ad requests.
   */
  var requestConfiguration = BannerRequest(null)

  /**
   * Retry interval, 10 by default.
   */
  var retryInterval: Int

  /**
   * Minimum delay between ad loads.
   */
  var minDelayMillis = 1 * 1000
    /**
     * The setter is private, so after construction only setMinimumDelay can change this value.
     */
    private set

  /**
   * Out-of-range sizes are clamped with an error log instead of throwing; for example, 0 becomes 1
   * and 9 becomes 5.
   */
  constructor(placementName: String, size: Int) {
    retryInterval = 10
    this.placementName = placementName
    this.size = when {
      size <= 0 -> {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.log(
            Log.ERROR,
            Logger.formatMessage(
              this,
              "Cache size cannot be lower than 1! Size = 1 will be used."
            )
          )
        }
        1
      }
      size > MAX_CACHE_SIZE -> {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.log(
            Log.ERROR,
            Logger.formatMessage(
              this,
              "Cache size cannot be greater than 5. Size = 5 will be used."
            )
          )
        }
        MAX_CACHE_SIZE
      }
      else -> {
        size
      }
    }
  }

  /**
   * Set minimum time interval between ad loads.
   *
   * @param minDelay minimum time interval between ad loads in seconds
   */
  fun setMinimumDelay(minDelay: Int) {
    // Converts seconds to milliseconds, so a minDelay of 3 becomes 3000.
    minDelayMillis = minDelay * 1000
  }

  override fun toString(): String {
    return "BannerCacheConfiguration{" +
      "placementName='" + placementName + '\'' +
      ", size=" + size +
      ", delegate=" + delegate +
      ", shouldCacheAdditionalAdAtStart=" + shouldCacheAdditionalAdAtStart +
      ", requestConfiguration=" + requestConfiguration +
      ", minDelayMillis=" + minDelayMillis +
      ", retryInterval=" + retryInterval +
      '}'
  }

  /**
   * Copies every field. The copy shares the same requestConfiguration and delegate objects rather
   * than duplicating them.
   */
  constructor(configuration: BannerCacheConfiguration) {
    retryInterval = configuration.retryInterval
    placementName = configuration.placementName
    size = configuration.size
    delegate = configuration.delegate
    shouldCacheAdditionalAdAtStart = configuration.shouldCacheAdditionalAdAtStart
    requestConfiguration = configuration.requestConfiguration
    minDelayMillis = configuration.minDelayMillis
  }

  companion object {
    /**
     * This is the upper bound used by the size clamp in the primary constructor.
     */
    private const val MAX_CACHE_SIZE = 5
  }
}
