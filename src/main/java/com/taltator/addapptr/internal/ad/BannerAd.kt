/*
 * Loads a banner ad by recording its size and handing off to a subclass's loadInternal, and fails
 * at once when no size is given. Tracking runs in two stages. startImpressionTracking listens for
 * the banner view being attached to a window; the first attach removes that listener and reports
 * the ad as shown, which creates a ViewableImpressionTracker for the same view. A detected
 * viewable impression, or a click while that tracker exists, destroys the tracker, notifies
 * listeners and stores a history entry with a screenshot. unload tears down both stages before the
 * base unload runs.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import android.view.View
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.PlacementHistoryInfo
import com.taltator.addapptr.internal.module.ScreenShotHelper
import com.taltator.addapptr.internal.module.ViewableImpressionTracker

internal abstract class BannerAd : Ad(), View.OnAttachStateChangeListener, ViewableImpressionTracker.Delegate {

    /**
     * Assigned on every load, so it becomes null when load is called without a size.
     */
    internal var bannerSize: BannerSize? = null
    private var impressionTrackingView: View? = null
    private var viewableImpressionTracker: ViewableImpressionTracker? = null

    /**
     * Banners never report expiry.
     */
    final override fun hasExpired(): Boolean = false

    @Throws(PackageManager.NameNotFoundException::class)
    final override fun load(activity: Activity, adId: String, size: BannerSize?, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        // The base load always runs first, even when the size turns out to be null below.
        super.load(activity, adId, size, collapsibleBannerPosition, waterfallId, gpid)

        bannerSize = size
        if (size != null) {
            return loadInternal(activity, adId, size, collapsibleBannerPosition, waterfallId, gpid)
        }

        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "Cannot load banner ad, size argument is null"))
        }
        // A missing size is reported both through the listener and by returning false, and
        // loadInternal is never called.
        notifyListenerThatAdFailedToLoad("Banner size is null")
        return false
    }

    @Throws(PackageManager.NameNotFoundException::class)
    protected abstract fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean

    /**
     * Subclasses override this to give explicit dimensions; the default of null means none.
     */
    internal open fun getCustomSize(): CustomSize? = null

    abstract fun getBannerView(): View?

    @Synchronized
    internal fun startImpressionTracking() {
        // The view is kept so that stopImpressionTracking can later remove this listener from the
        // same object.
        val view = getBannerView()
        when (view) {
            null -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Cannot start impression tracking, banner view is null"))
                }
            }
            else -> {
                impressionTrackingView = view
                view.addOnAttachStateChangeListener(this)
            }
        }
    }

    /**
     * Runs once the ad is reported shown; the tracker gets this object as its delegate, which is
     * how onViewableImpressionDetected is reached.
     */
    private fun startViewableImpressionTracking() {
        val view: View? = getBannerView()
        when (view) {
            null -> {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Cannot start viewable tracking, banner view is null"))
                }
            }
            else -> viewableImpressionTracker = ViewableImpressionTracker(this, view)
        }
    }

    override fun pause() {
        super.pause()
        // Does nothing when no tracker exists, that is, before the ad is shown or after the
        // viewable impression was reported.
        viewableImpressionTracker?.pause()
    }

    override fun resume(activity: Activity) {
        super.resume(activity)
        viewableImpressionTracker?.resume()
    }

    final override fun notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown()
        startViewableImpressionTracking()
    }

    // A click counts as a viewable impression if tracking is still running
    final override fun notifyListenerThatAdWasClicked() {
        super.notifyListenerThatAdWasClicked()
        // After detection the tracker is null, so a later click does not report a second viewable
        // impression.
        if (viewableImpressionTracker != null) {
            onViewableImpressionDetected()
        }
    }

    @Synchronized
    final override fun unload() {
        // Both tracking stages are released before the base class unloads.
        stopImpressionTracking()
        stopViewableImpressionTracking()
        super.unload()
    }

    final override fun onViewAttachedToWindow(view: View) {
        // The listener is removed first, so re-attaching the view does not report the ad as shown
        // again.
        stopImpressionTracking()
        notifyListenerThatAdIsShown()
    }

    /**
     * Only attachment matters; detaching the view has no effect on tracking.
     */
    final override fun onViewDetachedFromWindow(view: View) {
    }

    final override fun onViewableImpressionDetected() {
        // The tracker is destroyed before listeners are notified, so the viewable impression is
        // reported once.
        stopViewableImpressionTracking()
        notifyListenerViewableImpression()

        addCreativeHistory(
            PlacementHistoryInfo(
                config.network.name, config.adId, System.currentTimeMillis(),
                getBannerView()?.let { ScreenShotHelper.screenShot(it) },
                getAdditionalInfo()
            )
        )
    }

    private fun stopImpressionTracking() {
        impressionTrackingView?.removeOnAttachStateChangeListener(this)
        impressionTrackingView = null
    }

    private fun stopViewableImpressionTracking() {
        viewableImpressionTracker?.destroy()
        viewableImpressionTracker = null
    }

    /**
     * Whether width and height are pixels is fixed at construction and read through
     * areDimensionsInPixels.
     */
    class CustomSize(val width: Int, val height: Int, private val inPixels: Boolean) {
        fun areDimensionsInPixels(): Boolean = inPixels
    }
}
