/*
 * Turns a mediation config string and a requested banner size into arguments for a Google ad
 * request: an ad unit id plus either one AdSize or an array of them. prepareGoogleBannerArguments
 * splits the id on colons and, for multi-size configs, hands each size token to parseAdSize, which
 * uses getAdWidth for the adaptive and inline sizes. Every parse failure or size mismatch comes
 * back as ActionResult.Error rather than an exception.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import com.google.android.gms.ads.AdSize
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Utils

internal object GoogleBannerHelper {

    /**
     * The first colon-separated part is always the ad unit id, and any further parts are size
     * tokens, which are accepted only when size is MultipleSizes. For example
     * "unit:320x50:adaptive" with supportsSizesArray true yields adUnitId "unit", a null adSize
     * and a two-entry adSizesArray. The same string with supportsSizesArray false fails, because
     * it has more than one size token.
     */
    fun prepareGoogleBannerArguments(
        adId: String,
        size: BannerSize,
        maximumInlineHeight: Int?,
        supportsSizesArray: Boolean,
        activity: Activity
    ) : ActionResult<GoogleBannerArguments> {
        val parts = adId.split(":").toTypedArray()
        val adUnitId = parts[0]
        if (parts.size > 1) {
            // A config that carries size tokens cannot serve a fixed-size placement, so this
            // mismatch ends the request.
            if (size != BannerSize.MultipleSizes) {
                val message = "Obtained config with multiple banner sizes for fixed-size banner."
                Logger.w(message)
                return ActionResult.Error(message)
            }

            val isUsesCustomSize : Boolean
            var adSize: AdSize? = null
            var adSizesArray: Array<AdSize>? = null

            if (supportsSizesArray) {
                isUsesCustomSize = true
                val sizes = mutableListOf<AdSize>()
                // Starts at 1 to skip the ad unit id; the first bad token aborts the whole
                // request, so a partial size array is never returned.
                for (i in 1 until parts.size) {
                    when (val parsed = parseAdSize(parts[i], maximumInlineHeight, activity)) {
                        is ActionResult.Error -> return parsed
                        is ActionResult.Success -> {
                            sizes.add(parsed.value)
                        }
                    }
                }
                adSizesArray = sizes.toTypedArray()
            } else {

                // Without array support exactly one size token is allowed, and it becomes the
                // single adSize.
                if (parts.size != 2) {
                    val message = "Obtained config with multiple banner sizes for network supporting only single banner size."
                    Logger.w(message)
                    return ActionResult.Error(message)
                }
                isUsesCustomSize = true
                when (val parsed = parseAdSize(parts[1], maximumInlineHeight, activity)) {
                    is ActionResult.Error -> return parsed
                    is ActionResult.Success -> {
                        adSize = parsed.value
                    }
                }
            }
            return ActionResult.Success(
                GoogleBannerArguments(adUnitId, adSize, adSizesArray, isUsesCustomSize)
            )
        } else {
            // A multi-size placement needs explicit size tokens in the config; with none there is
            // nothing to request.
            if (size == BannerSize.MultipleSizes) {
                val message = "Obtained config without banner sizes for multi-size banner."
                Logger.w(message)
                return ActionResult.Error(message)
            }
            // Standard sizes map to Google's predefined constants; any other fixed size is built
            // from the enum's own width and height.
            val adSize = when (size) {
                BannerSize.Banner320x50, BannerSize.Banner320x53 -> {
                    AdSize.BANNER
                }
                BannerSize.Banner320x100 -> {
                    AdSize.LARGE_BANNER
                }
                BannerSize.Banner468x60 -> {
                    AdSize.FULL_BANNER
                }
                BannerSize.Banner768x90 -> {
                    AdSize.LEADERBOARD
                }
                BannerSize.Banner300x250 -> {
                    AdSize.MEDIUM_RECTANGLE
                }
                else -> {
                    AdSize(
                        size.width,
                        size.height
                    )
                }
            }
            return ActionResult.Success(
                GoogleBannerArguments(adUnitId, adSize, null, false)
            )
        }
    }

    /**
     * Returns a screen-derived adaptive size for "adaptive" and "inline", the fluid size for
     * "fluid", and otherwise expects a WIDTHxHEIGHT token.
     */
    private fun parseAdSize(adSizeString: String, maximumInlineHeight: Int?, activity: Activity) : ActionResult<AdSize>  {
        when (adSizeString) {
            "adaptive" -> return ActionResult.Success( AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, getAdWidth(activity)) )
            "fluid" -> return ActionResult.Success( AdSize.FLUID )
            "inline" -> {
                // A known maximum height bounds the inline banner; without one, the current
                // orientation decides its height.
                if (maximumInlineHeight != null) {
                    return ActionResult.Success( AdSize.getInlineAdaptiveBannerAdSize(getAdWidth(activity), maximumInlineHeight) )
                } else {
                    return ActionResult.Success( AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, getAdWidth(activity)) )
                }
            }
            else -> {
                try {
                    // "300x250" gives 300 and 250. A token like "300" fails on parts[1] and "axb"
                    // fails in parseInt, and both land in the catch as an Error result.
                    val parts = adSizeString.split("x").toTypedArray()
                    val adWidth = Integer.parseInt(parts[0])
                    val adHeight = Integer.parseInt(parts[1])
                    return ActionResult.Success( AdSize(adWidth, adHeight) )
                } catch (e: Exception) {
                    Logger.e("Exception when parsing banner sizes for DFP: ${e.message}")
                    return ActionResult.Error("Exception when parsing banner size")
                }
            }
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units, truncating the result,
     * for example 1080 px at density 2.625 gives 411; the adaptive size calls above take their
     * width in that unit.
     */
    private fun getAdWidth(activity: Activity): Int {
        val screenSize = Utils.screenSizePx(activity)
        val screenDensity = Utils.screenDensity(activity)
        return (screenSize.x / screenDensity).toInt()
    }

    /**
     * For a fixed-size config, adSize is set and isUsesCustomSize is false. For a multi-size
     * config, exactly one of adSize or adSizesArray is set, depending on supportsSizesArray, and
     * isUsesCustomSize is true.
     */
    class GoogleBannerArguments(
        val adUnitId: String,
        val adSize: AdSize?,
        val adSizesArray: Array<AdSize>?,
        val isUsesCustomSize: Boolean
    )
}
