/*
 * Polls a view on a handler every 100 ms and reports a viewable impression once more than half of
 * it has stayed visible for ten checks in a row. Only one check is pending at a time: the runnable
 * and its flag keep it that way. Pause cancels the pending check, and resume posts it again. If
 * the delegate reports the ad as expired, tracking stops through destroy, and no more checks are
 * posted after an impression is reported.
 */
package com.taltator.addapptr.internal.module

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

class ViewableImpressionTracker(delegate: Delegate, view: View) {

    interface Delegate {
        fun onViewableImpressionDetected()
        fun hasExpired(): Boolean
    }

    private var delegate: Delegate? = delegate
    /**
     * Checks run on the calling thread's looper, or on the main looper if that thread has none.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val checkVisibilityRunnable = Runnable {
        // The flag is cleared before the check so that checkImpression can post the next one.
        visibilityCheckScheduled = false
        checkImpression()
    }
    private var view: View? = view
    private var visibilityCheckScheduled = false

    // Number of visibility tests that passed
    private var passedVisibilityChecks = 0
    private var reportedImpression = false

    init {
        scheduleVisibilityCheck()
    }

    fun pause() {
        cancelVisibilityCheck()
    }

    fun resume() {
        if (!reportedImpression && view != null) {
            scheduleVisibilityCheck()
        }
    }

    fun destroy() {
        cancelVisibilityCheck()
        // With the view gone, getVisiblePercentage returns 0 and resume does nothing.
        view = null
        delegate = null
    }

    private fun scheduleVisibilityCheck() {
        // This guard stops init and resume from posting the runnable twice.
        if (!visibilityCheckScheduled) {
            visibilityCheckScheduled = true
            handler.postDelayed(checkVisibilityRunnable, VISIBILITY_CHECK_DELAY.toLong())
        }
    }

    private fun cancelVisibilityCheck() {
        handler.removeCallbacks(checkVisibilityRunnable)
        visibilityCheckScheduled = false
    }

    private fun checkImpression() {
        delegate?.let {
            if (it.hasExpired()) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Ad has expired, viewable impression will not be counted."))
                }
                destroy()
                return
            }
        }

        // Consecutive checks above the required percentage are counted; any failed check resets the count
        if (getVisiblePercentage(view) > REQUIRED_VISIBLE_PERCENTAGE) {
            ++passedVisibilityChecks

            // Report viewable impression if conditions are met
            if (passedVisibilityChecks >= REQUIRED_PASSED_VISIBILITY_CHECKS
                && !reportedImpression) {
                reportedImpression = true
                delegate?.onViewableImpressionDetected()
            }
        } else {
            passedVisibilityChecks = 0
        }
        // Polling ends for good once the impression has been reported.
        if (!reportedImpression) {
            scheduleVisibilityCheck()
        }
    }

    private fun getVisiblePercentage(view: View?): Int {
        val visibleRect = Rect()
        if (view != null && view.isAttachedToWindow && view.visibility == View.VISIBLE &&
            view.getGlobalVisibleRect(visibleRect)) {
            // Long arithmetic keeps large areas from overflowing: a 200x100 visible part of a
            // 200x400 view gives 100*20000/80000 = 25.
            val visibleArea = visibleRect.height().toLong() * visibleRect.width()
            val area = view.height.toLong() * view.width
            // A view with zero size counts as 0% visible.
            return if (area <= 0) {
                0
            } else (100 * visibleArea / area).toInt()
        }
        return 0
    }

    companion object {
        // Required time for view visibility
        private const val REQUIRED_VISIBLE_TIME = 1000 // in milliseconds

        // Required percentage for view visibility
        private const val REQUIRED_VISIBLE_PERCENTAGE = 50 // a number from 0 to 100

        // Delay between visibility checks
        private const val VISIBILITY_CHECK_DELAY = 100 // in milliseconds
        /**
         * 1000 / 100 = 10 consecutive checks, about one second of visibility.
         */
        private const val REQUIRED_PASSED_VISIBILITY_CHECKS = REQUIRED_VISIBLE_TIME / VISIBILITY_CHECK_DELAY
    }
}
