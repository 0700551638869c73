/*
 * Declares the contract for a fullscreen ad placement: checking for a loaded ad and the frequency
 * cap, starting or stopping automatic reloads, reloading by hand and showing an ad. It also covers
 * per-placement targeting and the ad, impression and statistics listeners. Every member is marked
 * @MainThread, so implementations expect calls from the main thread. Targeting setters accept
 * null, yet the getters for the targeting map and the URL list are typed non-null, while the
 * single content URL and the listeners read back as nullable. show reports whether an ad was
 * available, and hasAd can check this beforehand.
 */
package com.taltator.addapptr

import androidx.annotation.MainThread

/**
 * Fullscreen placement base class.
 */
public interface FullscreenPlacement : Placement {
	/**
	 * Method used to get AdInfo
	 */
	@get:MainThread
	public val adInfo: AdInfo

	/**
	 * Returns true if at least one ad is loaded.
	 */
	@MainThread
	public fun hasAd(): Boolean

	/**
	 * Returns true when frequency cap has been reached.
	 */
	@MainThread
	public fun isFrequencyCapReached(): Boolean

	/**
	 * Enables auto reloading.
	 */
	@MainThread
	public fun startAutoReload()

	/**
	 * Disables auto reloading.
	 */
	@MainThread
	public fun stopAutoReload()

	/**
	 * Reloads a new ad. Returns true on success.
	 */
	@MainThread
	public fun reload(): Boolean

	/**
	 * Shows a fullscreen ad. Returns true if some ad is currently available.
	 */
	@MainThread
	public fun show(): Boolean

	//------------------------------------------------------------------------------------------------------
	//------------------------------------------INDIVIDUAL SETTINGS-----------------------------------------
	//------------------------------------------------------------------------------------------------------

	/**
	 * Specify targeting information for your user. If null passes no key-value pairs.
	 * Key-value pairs can have one or more values in form of
	 * a String list.
	 */
	@MainThread
	public fun getTargetingInfo(): Map<String, List<String>>

	/**
	 * This setter accepts null to clear targeting, but getTargetingInfo is typed non-null, so
	 * implementations must still return a map after null was set.
	 */
	@MainThread
	public fun setTargetingInfo(targetingInfo: Map<String, List<String>>?)
	/**
	 * Sets a URL to the content your ad will be shown with (e.g. a website).
	 * Should include a protocol scheme (http:// or https://).
	 */
	@MainThread
	public fun getContentTargetingUrl(): String?

	@MainThread
	public fun setContentTargetingUrl(contentTargetingUrl: String?)
	/**
	 * Sets URLs and keywords to the content your ad will be shown with (e.g. a website).
	 * Should include a protocol scheme (http:// or https://).
	 */
	@MainThread
	public fun getMultiContentTargetingUrls(): List<String>

	/**
	 * This has the same asymmetry as the targeting info: the setter accepts null, but
	 * getMultiContentTargetingUrls must return a non-null list.
	 */
	@MainThread
	public fun setMultiContentTargetingUrls(multiContentTargetingUrls: List<String>?)

	/**
	 * The listener for ad events, or `null`; setting `null` removes the current placement listener.
	 */
	@get:MainThread
	@set:MainThread
	public var listener: FullscreenPlacementListener?

	/**
	 * Listener for impression events.
	 */
	@get:MainThread
	@set:MainThread
	public var impressionListener: ImpressionListener?

	/**
	 * Listener for statistics updates.
	 */
	@get:MainThread
	@set:MainThread
	public var statisticsListener: AATKit.StatisticsListener?
}
