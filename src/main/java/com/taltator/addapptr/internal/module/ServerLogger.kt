package com.taltator.addapptr.internal.module

import android.util.Log

/**
 * Logs chosen events of the SDK's work for the server's debugging; with no server sink in this
 * build they go to the SDK's debug log.
 */
internal object ServerLogger {
    enum class Event { LOGLOAD }

    fun shouldLog(event: Event): Boolean = Logger.isLoggable(Log.DEBUG)

    fun log(message: String) = Logger.d("ServerLogger: $message")
}
