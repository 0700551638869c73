package com.taltator.addapptr

/**
 * Interface for Placement instances used for AppOpen ads.
 */
interface AppOpenAdPlacement : Placement {
  /**
   * Shows the AppOpen ad.
   */
  fun show(): Boolean

  /**
   * Reloads AppOpen ad for particular placement.
   */
  fun reload(): Boolean

  /**
   * Starts AppOpen auto reload for particular placement.
   */
  fun startAutoReload()

  /**
   * Stops AppOpen auto reload for particular placement.
   */
  fun stopAutoReload()

  /**
   * Indicates whether AppOpen ad is ready to be shown or not.
   *
   * @see AppOpenAdPlacement.show
   */
  fun hasAd(): Boolean

  /**
   * Indicates whether showing an ad is blocked due to frequency capper status.
   */
  fun isFrequencyCapReached(): Boolean

  /**
   * Listener to track placement events.
   *
   * @see AppOpenPlacementListener
   */
  var listener: AppOpenPlacementListener?

  /**
   * Listener to track impressions.
   *
   * @see ImpressionListener
   */
  var impressionListener: ImpressionListener?

  /**
   * Advanced statistics listener.
   */
  var statisticsListener: AATKit.StatisticsListener?

  /**
   * Custom targeting information map [key/array of values]
   */
  fun getTargetingInfo(): Map<String, List<String>>
  fun setTargetingInfo(targetingInfo: Map<String, List<String>>?)

  /**
   * Custom content targeting url
   */
  fun getContentTargetingUrl(): String?
  fun setContentTargetingUrl(contentTargetingUrl: String?)

  /**
   * Custom multiple content targeting urls
   */
  fun getMultiContentTargetingUrls(): List<String>
  fun setMultiContentTargetingUrls(multiContentTargetingUrls: List<String>?)
}
