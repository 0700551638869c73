/*
 * Receives Display.io SDK initialisation callbacks and only logs success or failure, so an init
 * error is never passed on to callers.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.brandio.ads.exceptions.DIOError
import com.brandio.ads.listeners.SdkInitListener
import com.taltator.addapptr.internal.module.Logger

/**
 * Log lines are attributed to DisplayIoHelper's class, not to this listener.
 */
internal class DisplayIoSdkInitListener : SdkInitListener {
    override fun onInit() {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.log(Log.DEBUG, Logger.formatMessage(DisplayIoHelper::class.java, "Display.io SDK initialized"))
        }
    }

    override fun onInitError(dioError: DIOError) {
        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log(Log.ERROR, Logger.formatMessage(DisplayIoHelper::class.java, "Display.io SDK failed to initialize: $dioError"))
        }
    }
}
