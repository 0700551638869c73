package com.taltator.addapptr

import androidx.annotation.MainThread
import com.taltator.addapptr.internal.module.PlacementHistoryInfo

/**
 * Infeed banner placement.
 */
public interface InfeedBannerPlacement : Placement {
	/**
	 * A `BannerRequest` object describes the properties used by the ad request. It is a good idea
	 * to instantiate it right before the ad call is made.
	 *
	 * @param request The request object which describes what kind of ad the app wants to obtain.
	 * @param listener Completion listener
	 * <br></br> Note: This method should be called on UI thread.
	 */
	@MainThread
	public fun requestAd(request: BannerRequest, listener: BannerRequestCompletionListener?)

	/**
	 * Cancels a request that was passed to [requestAd].
	 *
	 * @param request The request which is to be cancelled.
	 * <br></br> Note: This method should be called on UI thread.
	 */
	@MainThread
	public fun cancel(request: BannerRequest)
	/**
	 * Listener for impression events.
	 */
	@get:MainThread
	@set:MainThread
	public var impressionListener: ImpressionListener?
	/**
	 * Enables keeping a history of the creatives of this placement, of at most [size] entries.
	 *
	 * @see InfeedBannerPlacement.getCreativeHistory
	 * @see PlacementHistoryInfo
	 */
	@MainThread
	public fun enableCreativeHistory(size: Int)
	/**
	 * Returns an array of PlacementHistoryInfo objects about the creatives of this placement.
	 *
	 * @return last N infeed banner impression infos.
	 */
	@MainThread
	public fun getCreativeHistory(): Array<PlacementHistoryInfo>?
	/**
	 * The listener for ad events, or `null`; setting `null` removes the current placement listener.
	 */
	@get:MainThread
	@set:MainThread
	public var listener: InfeedBannerPlacementListener?
	/**
	 * Listener for statistics updates.
	 */
	@get:MainThread
	@set:MainThread
	public var statisticsListener: AATKit.StatisticsListener?

	/**
	 * Counts an ad space for this placement.
	 */
	@MainThread
	public fun countAdSpace()

	/**
	 * Options for collapsible banners of this placement.
	 */
	@get:MainThread
	@set:MainThread
	public var collapsibleBannerOptions: CollapsibleBannerOptions?
}
