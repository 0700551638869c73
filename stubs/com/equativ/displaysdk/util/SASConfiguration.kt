// Stand-in for the Equativ display SDK's configuration, written from how this project calls it.
package com.equativ.displaysdk.util

import android.content.Context

object SASConfiguration {
    fun configure(context: Context) {}

    fun setAutomaticLocationDetectionAllowed(allowed: Boolean) {}

    fun setLoggingEnabled(enabled: Boolean) {}
}
