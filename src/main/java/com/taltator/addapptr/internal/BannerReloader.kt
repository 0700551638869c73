/*
 * Reloads a banner placement on a timer: once started it loads at once and then every interval
 * until stopped; while the app's Activity is paused the timer waits.
 */
package com.taltator.addapptr.internal

import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.internal.module.Logger

internal class BannerReloader(private val reload: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var intervalMillis = DEFAULT_INTERVAL_MILLIS
    private var running = false
    private val tick: Runnable = Runnable {
        reload()
        handler.postDelayed(tick, intervalMillis)
    }

    /**
     * The auto reload interval in milliseconds, 0 while auto reload is off.
     */
    fun getBannerRefreshInterval(): Long = if (running) intervalMillis else 0L

    fun setInterval(seconds: Int) {
        if (seconds <= 0) {
            Logger.e(this, "Auto reload interval must be positive, $seconds is ignored")
            return
        }
        intervalMillis = seconds * 1000L
        resume()
    }

    fun start() {
        running = true
        handler.removeCallbacks(tick)
        tick.run()
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun pause() {
        handler.removeCallbacks(tick)
    }

    /**
     * While running, the next reload comes one interval from now.
     */
    fun resume() {
        if (running) {
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, intervalMillis)
        }
    }

    companion object {
        private const val DEFAULT_INTERVAL_MILLIS = 30000L
    }
}
