/*
 * Logs the outcome of Kidoz SDK initialisation: a debug line on success, or an error line with the
 * reported KidozError on failure, without retrying.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.internal.module.Logger
import net.kidoz.sdk.KidozError
import net.kidoz.sdk.KidozInitializationListener

internal class KidozInitListener : KidozInitializationListener {
    override fun onInitSuccess() {
        Logger.d("Kidoz SDK initialized")
    }

    override fun onInitError(kidozError: KidozError) {
        Logger.e("Kidoz SDK failed to initialize: $kidozError");
    }
}
