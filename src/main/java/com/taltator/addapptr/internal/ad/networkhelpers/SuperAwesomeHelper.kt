/*
 * SuperAwesome's settings. No SuperAwesome adapter is in the SDK yet; the debug options' switch
 * for its logs is kept here for it.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

internal object SuperAwesomeHelper {
    /**
     * Whether SuperAwesome's SDK is to log in debug mode.
     */
    var isDebugEnabled = false
        private set

    fun setDebugEnabled(enabled: Boolean) {
        isDebugEnabled = enabled
    }
}
