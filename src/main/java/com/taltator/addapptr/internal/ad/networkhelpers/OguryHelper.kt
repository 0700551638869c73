/*
 * Parses a colon-separated Ogury network key into a format, two identifiers and an optional
 * thumbnail size. It starts the Ogury SDK once per process and reports the parsed OguryArguments
 * through LoadListener. initAndParseKey splits the key and forwards to initOgurySDK, which owns
 * the only shared state, assetKeyInUse. Both public methods are synchronized on the object, so the
 * check and set of that key cannot interleave between threads.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import android.util.Pair
import com.taltator.addapptr.internal.module.Logger.formatMessage
import com.taltator.addapptr.internal.module.Logger.isLoggable
import com.taltator.addapptr.internal.module.Logger.log
import com.ogury.core.OguryError
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryOnStartListener

object OguryHelper {

    /**
     * Key passed to Ogury.start on the first accepted call. It is null until then, and again after
     * a failed start so that a later call can retry; while set, every call must present that key.
     */
    private var assetKeyInUse: String? = null

    private const val THUMBNAIL_TAG = "Thumbnail"
    private const val REWARDED_VIDEO_TAG = "RewardedVideo"

    /**
     * Receives the outcome. onSucceeded runs synchronously when the SDK was already started,
     * otherwise from the Ogury start callback.
     */
    interface LoadListener {
        fun onSucceeded(oguryArguments: OguryArguments)
        fun onFailed(reason: String)
    }

    /**
     * Chooses a layout by segment count. Four or more parts are format, asset key, ad unit id and
     * WxH size; three drop the size; two are asset key and ad unit id with Format.DEFAULT; parts
     * past the fourth are ignored. For example Thumbnail:A:B:200x180 gives THUMBNAIL, asset key A,
     * ad unit id B in OguryArguments and size 200x180. Fewer than two parts fail through the listener without
     * starting the SDK.
     */
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class)
    fun initAndParseKey(application: Application, adId: String, listener: LoadListener) {
        var format = Format.DEFAULT
        var thumbnailDimensions: Pair<Int, Int>? = null
        var assetKey: String?

        val splitAdId = adId.split(":".toRegex())
        when {
            splitAdId.size >= 4 -> {
                format = getFormat(splitAdId[0])
                assetKey = splitAdId[1]
                val adUnitId = splitAdId[2]
                // A malformed or out-of-range size only yields null, so the request still proceeds
                // without thumbnail dimensions.
                thumbnailDimensions = getThumbnailSize(splitAdId[3])
                initOgurySDK(application, assetKey, OguryArguments(format, adUnitId, thumbnailDimensions), listener)
            }
            splitAdId.size >= 3 -> {
                format = getFormat(splitAdId[0])
                assetKey = splitAdId[1]
                val adUnitId = splitAdId[2]
                initOgurySDK(application, assetKey, OguryArguments(format, adUnitId, thumbnailDimensions), listener)
            }
            splitAdId.size >= 2 -> {
                assetKey = splitAdId[0]
                val adUnitId = splitAdId[1]
                initOgurySDK(application, assetKey, OguryArguments(format, adUnitId, thumbnailDimensions), listener)
            }
            else -> {
                if (isLoggable(Log.WARN)) {
                    log(
                        Log.WARN,
                        formatMessage(
                            OguryHelper::class.java,
                            "Not enough arguments for Ogury config! Check your network key configuration."
                        )
                    )
                }
                listener.onFailed("Not enough arguments for Ogury config! Check your network key configuration.")
            }

        }
    }

    /**
     * Parses WxH into a Pair of width and height. A missing part or non-integer text throws, and
     * the exception is caught and logged; sizes outside the limits are logged as a warning; both
     * cases return null. For example 200x150 passes, while 150x150 fails because neither side
     * reaches 180.
     */
    private fun getThumbnailSize(thumbnailSize: String): Pair<Int, Int>? {
        try {
            val split = thumbnailSize.split("x".toRegex())
            val width = split[0].toInt()
            val height = split[1].toInt()
            //Both sides must be larger than 100 pixels and at least one of them must be 180 pixels or more
            if (width > 100 && height > 100 && (width >= 180 || height >= 180)) {
                return Pair(width, height)
            } else if (isLoggable(Log.WARN)) {
                log(
                    Log.WARN,
                    formatMessage(
                        OguryHelper::class.java,
                        "Parsed thumbnail size: ${width}x${height} does not satisfy Ogury requirements"
                    )
                )
            }
        } catch (e: Exception) {
            if (isLoggable(Log.ERROR)) {
                log(
                    Log.ERROR,
                    formatMessage(
                        OguryHelper::class.java,
                        "Exception when parsing Ogury thumbnail size: ${e.message}"
                    )
                )
            }
        }
        return null
    }

    /**
     * Only the first call starts the SDK. A later call with the same key succeeds at once without
     * restarting, and a different key fails at once.
     */
    @Synchronized
    @Throws(PackageManager.NameNotFoundException::class)
    fun initOgurySDK(application: Application, assetKey: String, arguments: OguryArguments, listener: LoadListener) {
        if (assetKeyInUse != null && assetKeyInUse != assetKey) {
            listener.onFailed("Ogury already initialized with different asset key.")
            return
        } else if (assetKeyInUse == null) {
            // Recorded before Ogury.start reports back, so a repeat call with the same key takes
            // the immediate-success branch even while the start is still running.
            assetKeyInUse = assetKey
            Ogury.start(application, assetKey, object : OguryOnStartListener {
                override fun onStarted() {
                    listener.onSucceeded(arguments)
                }

                override fun onFailed(error: OguryError) {
                    assetKeyInUse = null
                    listener.onFailed("Exception when initialising Ogury SDK ${error.message}")
                }
            })
        } else {
            listener.onSucceeded(arguments)
        }
    }

    /**
     * Matching ignores case, so thumbnail or REWARDEDVIDEO also match. Any other text, including
     * an empty part, gives DEFAULT.
     */
    private fun getFormat(formatString: String): Format {
        return when {
            formatString.equals(THUMBNAIL_TAG, true) -> Format.THUMBNAIL
            formatString.equals(REWARDED_VIDEO_TAG, true) -> Format.REWARDED
            else -> Format.DEFAULT
        }
    }

    enum class Format {
        DEFAULT,
        REWARDED,
        THUMBNAIL
    }

    /**
     * Passed to onSucceeded. thumbnailSize is null when no valid size was given.
     */
    class OguryArguments(val format: Format, val adUnitId: String, val thumbnailSize: Pair<Int, Int>?)
}
