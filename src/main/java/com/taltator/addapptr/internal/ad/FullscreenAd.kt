/*
 * Wraps fullscreen ads that can be shown only once: load runs the base load and then the subclass
 * loadInternal, and show hands off to showInternal only on the first call. Once the ad is reported
 * shown, a runnable posted to the base handler reports a viewable impression after 1000 ms. A
 * click reports it at once instead, and unload cancels it. The stored runnable acts as the flag
 * that a report is still pending.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.content.pm.PackageManager
import android.util.Log
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.CollapsibleBannerOptions
import com.taltator.addapptr.internal.module.Logger

internal abstract class FullscreenAd : Ad() {

    protected var isMuteVideoAds = false

    /**
     * Set before showInternal runs, so even a failed first show uses up the ad.
     */
    private var wasUtilized = false
    private var viewableImpressionReportingRunnable: Runnable? = null

    @Throws(PackageManager.NameNotFoundException::class)
    final override fun load(activity: Activity, adId: String, size: BannerSize?, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
        super.load(activity, adId, size, collapsibleBannerPosition, waterfallId, gpid)
        // Size and collapsible position are not passed on, since fullscreen loading does not use
        // them.
        return loadInternal(activity, adId, waterfallId, gpid)
    }

    internal open fun show(): Boolean = if (wasUtilized) {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(this, "Ad $this has already been used!"))
        }
        false
    } else {
        wasUtilized = true
        showInternal()
    }

    internal fun muteVideoAds(muteVideoAds: Boolean) {
        isMuteVideoAds = muteVideoAds
    }

    @Throws(PackageManager.NameNotFoundException::class)
    protected abstract fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean

    protected abstract fun showInternal(): Boolean

    // Viewable impression is reported once the ad has stayed on screen for REQUIRED_VISIBLE_TIME ms
    override fun notifyListenerThatAdIsShown() {
        super.notifyListenerThatAdIsShown()
        val runnable = Runnable { onViewableImpression() }
        handler.postDelayed(runnable, REQUIRED_VISIBLE_TIME.toLong())
        // Non-null means the delayed report is still pending.
        viewableImpressionReportingRunnable = runnable
    }

    override fun notifyListenerThatAdWasClicked() {
        super.notifyListenerThatAdWasClicked()
        // A click inside the 1000 ms window reports at once; onViewableImpression then cancels the
        // queued runnable so it doesn't fire a second time.
        if (viewableImpressionReportingRunnable != null) {
            onViewableImpression()
        }
    }

    override fun unload() {
        stopViewableImpressionTracking()
        super.unload()
    }

    private fun stopViewableImpressionTracking() {
        // Removes the runnable from the handler queue if it has not run yet.
        viewableImpressionReportingRunnable?.let { handler.removeCallbacks(it) }
        viewableImpressionReportingRunnable = null
    }

    private fun onViewableImpression() {
        notifyListenerViewableImpression()
        // Clearing the field after notifying means later clicks trigger nothing.
        stopViewableImpressionTracking()
    }

    internal open fun wasUtilized(): Boolean {
        return wasUtilized
    }

    companion object {
        /**
         * In milliseconds; converted to Long for postDelayed.
         */
        private const val REQUIRED_VISIBLE_TIME = 1000
    }
}
