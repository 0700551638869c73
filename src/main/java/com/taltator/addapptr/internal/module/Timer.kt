package com.taltator.addapptr.internal.module

import android.os.Handler
import android.os.Looper

/**
 * Runs an action on the main thread after a delay, once or (repeating) every interval, from
 * start() (or from construction when startNow) until stop(); destroy() stops it for good.
 */
internal class Timer(
    private val intervalMillis: Long,
    private val action: () -> Unit,
    private val repeating: Boolean,
    startNow: Boolean
) {
    private val handler = Handler(Looper.getMainLooper())
    private var destroyed = false
    private val runnable = object : Runnable {
        override fun run() {
            action()
            if (repeating && !destroyed) handler.postDelayed(this, intervalMillis)
        }
    }

    init {
        if (startNow) start()
    }

    fun start() {
        if (destroyed) return
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, intervalMillis)
    }

    fun stop() {
        handler.removeCallbacks(runnable)
    }

    fun destroy() {
        destroyed = true
        stop()
    }
}
