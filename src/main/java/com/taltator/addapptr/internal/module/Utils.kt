/*
 * Holds helpers for an ad module: reading a stream into text, downloading images and showing them
 * in an ImageView, converting dp to pixels, and choosing which banner sizes fit a screen width.
 * Each bitmap helper starts a new thread per call to download, then posts the result to a Handler
 * on the main looper, so the view is only touched on the UI thread. The screen-width helpers work
 * in dp from the Configuration. The screenSizePx methods return pixels, using WindowMetrics from
 * API 30 and Display metrics before that.
 */
package com.taltator.addapptr.internal.module

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Build
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.WindowInsets
import android.widget.ImageView
import androidx.annotation.RequiresApi
import com.taltator.addapptr.BannerPlacementSize
import com.taltator.addapptr.BannerSize
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.util.HashSet
import kotlin.math.max
import kotlin.math.min

object Utils {

    @Throws(IOException::class)
    fun stringFromStream(responseStream: InputStream): String {
        // InputStreamReader is built without a charset, so bytes are decoded with the platform
        // default charset.
        val reader = BufferedReader(InputStreamReader(responseStream))

        val sb = StringBuilder()

        // Each read fills up to 256 chars and returns how many it read, or -1 at end of stream.
        val buf = CharArray(256)

        var readNumberOfChars: Int
        // Closing the reader, also on an error, closes responseStream too.
        reader.use {
            while (reader.read(buf, 0, buf.size).also { readNumberOfChars = it } != -1) {
                // Only the chars filled by this read are appended, so a short final read adds no
                // stale chars left from the read before.
                sb.appendRange(buf, 0, readNumberOfChars)
            }
        }

        // Convert the buffer
        // to a string and return it.
        return sb.toString()
    }

    fun loadBitmap(url: String): Bitmap? =
        try {
            // decodeStream gives null for data it cannot decode. Any exception, such as a
            // malformed URL or a network error, is logged below and also becomes null. use closes
            // the connection stream in both cases.
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(Utils::class.java, "Decoding bitmap failed!")
            }
            null
        }

    @JvmStatic
    fun loadBitmapForView(bitmapUrl: String, view: ImageView) {
        // The download runs on a fresh thread, not the caller's. Nothing keeps, joins or cancels
        // the thread, so the view may be updated after it has left the screen.
        val thread = Thread {
            loadBitmap(bitmapUrl)?.let { bitmap ->
                android.os.Handler(Looper.getMainLooper()).post {
                    view.setImageBitmap(bitmap)
                }
            } ?: run {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(Utils::class.java, "Error loading bitmap for view - bitmap is null!")
                }
            }
        }
        thread.start()
    }

    fun loadScaledBitmapForView(bitmapUrl: String, view: ImageView, minSizeInPixels: Int) {
        val thread = Thread {
            loadBitmap(bitmapUrl)?.let { bmp ->
                val scaledBitmap = if (bmp.width < minSizeInPixels || bmp.height < minSizeInPixels) {
                    if (bmp.width < bmp.height) {
                        val multiplier = minSizeInPixels.toFloat() / bmp.width
                        val newHeight = (multiplier * bmp.height).toInt()
                        Bitmap.createScaledBitmap(bmp, minSizeInPixels, newHeight, true)
                    } else {
                        val multiplier = minSizeInPixels.toFloat() / bmp.height
                        val newWidth = (multiplier * bmp.width).toInt()
                        Bitmap.createScaledBitmap(bmp, newWidth, minSizeInPixels, true)
                    }
                } else {
                    bmp
                }

                android.os.Handler(Looper.getMainLooper()).post {
                    view.setImageBitmap(scaledBitmap)
                }
            } ?: run {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(Utils::class.java, "Error loading scaled bitmap for view - bitmap is null!")
                }
            }
        }
        thread.start()
    }

    @JvmStatic
    fun convertDpToPixel(context: Context, dp: Int): Int {
        val metrics = context.resources.displayMetrics
        val pixelValue = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics
        )
        // toInt truncates the result. For example, 3 dp at density 1.5 is 4.5 px and becomes 4.
        return pixelValue.toInt()
    }

    fun isTablet(context: Context): Boolean {
        val configuration = context.resources.configuration

        val longerSideDp = max(configuration.screenHeightDp, configuration.screenWidthDp)
        // Both tests must pass: the longer side in dp must be at least the width of Banner768x90,
        // and the screen size class must be large or above.
        val isLarge = (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

        return longerSideDp >= BannerSize.Banner768x90.width && isLarge
    }

    /**
     * Returns the shorter side in dp whatever the current orientation. screenWidthLandscape
     * returns the longer side.
     */
    fun screenWidthPortrait(context: Context): Int {
        val configuration = context.resources.configuration
        return min(
                configuration.screenHeightDp,
                configuration.screenWidthDp
        )
    }

    fun screenWidthLandscape(context: Context): Int {
        val configuration = context.resources.configuration
        return max(
                configuration.screenHeightDp,
                configuration.screenWidthDp
        )
    }

    /**
     * Returns every size whose width fits, not only the largest one. Being a HashSet, it has no
     * order.
     */
    fun fittingBannerSizes(screenWidth: Int): Set<BannerSize> {
        val fittingSizes = HashSet<BannerSize>()
        BannerSize.values().forEach { bannerSize ->
            if (screenWidth >= bannerSize.width) {
                fittingSizes.add(bannerSize)
            }
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(Utils::class.java, "Found following banner sizes: $fittingSizes for screen width: $screenWidth")
        }
        return fittingSizes
    }

    fun maxPlacementSize(screenWidth: Int): BannerPlacementSize {
        val sizes = BannerPlacementSize.values()
        // values() returns a new array, so it can be sorted in place. It is sorted widest first,
        // so the first fitting entry is the largest placement that fits.
        sizes.sortWith { lhs, rhs ->
            return@sortWith rhs.placementSize.width - lhs.placementSize.width
        }
        sizes.forEach { bannerPlacementSize ->
            if (screenWidth >= bannerPlacementSize.placementSize.width) {
                if(Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(Utils::class.java, "Found max banner placement size: $bannerPlacementSize for screen width: $screenWidth")
                }
                return bannerPlacementSize
            }
        }

        // This is reached only when screenWidth is narrower than every placement width.
        if(Logger.isLoggable(Log.ERROR)) {
            Logger.e(Utils::class.java, "Failed to find any matching banner placement size for width: $screenWidth, falling back to 320x53")
        }
        return BannerPlacementSize.Banner320x53
    }

    fun screenDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    fun screenSizePx(activity: Activity): Point {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenSizePxApi30(activity)
        } else {
            screenSizePxOldApi(activity)
        }
    }

    /**
     * Reads the display metrics through defaultDisplay, the path used before API 30.
     */
    fun screenSizePxOldApi(activity: Activity): Point {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return Point(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun screenSizePxApi30(activity: Activity): Point {
        val windowMetrics = activity.windowManager.currentWindowMetrics

        // Navigation bar and display cutout insets are taken whether or not they are visible, so
        // the result does not change when those bars hide. Status bar insets are not subtracted.
        val insets = windowMetrics.windowInsets
            .getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            )

        val insetsWidth = insets.right + insets.left
        val insetsHeight = insets.top + insets.bottom

        val size = windowMetrics.bounds
        return Point(
            size.width() - insetsWidth,
            size.height() - insetsHeight
        )
    }
}
