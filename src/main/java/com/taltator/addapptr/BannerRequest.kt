/*
 * Holds the settings for one banner ad request: allowed sizes, targeting key-values and URLs, and
 * network macro replacements, all tied to a delegate fixed at construction. Setting bannerSizes to
 * an empty set logs an error, while setting it to null passes without a log. Internal fields hold
 * the completion listener and the cancelled and utilized flags. toString prints the public
 * settings plus a hash-based identity.
 */
package com.taltator.addapptr

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

/**
 * The delegate is the only constructor argument and can't be reassigned; every other setting is a
 * mutable property that starts as null or false.
 */
public class BannerRequest(public val delegate: BannerRequestDelegate?) {
	/**
	 * A set of allowed banner sizes for inserting different ad network banners into one ad
	 * placement.
	 *
	 * An empty set means that no ad will be loaded for this request.
	 */
	public var bannerSizes: Set<BannerSize>? = null
		set(bannerSizes) {
			// The value is stored before the check, so an empty set is kept as given rather than
			// rejected; the log only alerts the caller.
			field = bannerSizes
			if (bannerSizes != null && bannerSizes.isEmpty()) {
				// Checking isLoggable first skips building the formatted message when error
				// logging is off.
				if (Logger.isLoggable(Log.ERROR)) {
					Logger.log(
						Log.ERROR,
						Logger.formatMessage(this, "Passed empty set of allowed banner sizes. No ad will be loaded for this request!")
					)
				}
			}
		}

	/**
	 * Specify targeting information for your users. If null passes no key-value pairs.
	 * Key-value pairs can have one or more values in form of
	 * a String list.
	 */
	public var targetingInformation: Map<String, List<String>>? = null

	/**
	 * Sets a URL to the content your ad will be shown with (e.g. a website).
	 * Should include a protocol scheme (http:// or https://).
	 */
	public var contentTargetingUrl: String? = null

	/**
	 * Sets URLs and keywords to the content your ad will be shown with (e.g. a website).
	 * Should include a protocol scheme (http:// or https://).
	 */
	public var multiContentTargetingUrls: List<String>? = null

	/**
	 * A map of macros and replacement values for the ad network configuration. Can be `null`.
	 */
	public var networkKeyReplacements: Map<String, String>? = null

	//////////////////////////////////////////////////////////////////
	// These variables should not be used for building the request  //
	// They are provided for internal purpose only and internal     //
	// completion tracking                                          //
	//////////////////////////////////////////////////////////////////
	/**
	 * Used internally to hold the completion listener of the request
	 */
	internal var completionListener: BannerRequestCompletionListener? = null

	/**
	 * Set when the request was cancelled.
	 */
	internal var isCancelled = false

	/**
	 * Set when the request was used in a call to requestAd.
	 */
	@get:JvmName("wasUtilized")
	internal var wasUtilized = false

	/**
	 * Extension appended to the placement's GPID (global placement ID) for this request.
	 */
	public var gpidExtension: String? = null

	override fun toString(): String {
		// gpidExtension and the internal tracking fields are left out. The hex hashCode tells
		// apart instances whose settings print the same.
		return "BannerRequest{" +
			"bannerSizes=" + bannerSizes +
			", delegate=" + delegate +
			", targetingInformation=" + targetingInformation +
			", contentTargetingUrl=" + contentTargetingUrl +
			", multiContentTargetingUrls=" + multiContentTargetingUrls +
			", networkKeyReplacements=" + networkKeyReplacements +
			", @" + Integer.toHexString(hashCode()) +
			"}"
	}
}
