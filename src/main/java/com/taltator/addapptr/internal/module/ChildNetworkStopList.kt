/*
 * Whether the app's ads are child-directed (COPPA / age-restricted); the network adapters pass it
 * on to their SDKs. Nothing in the SDK sets it yet, so it stays false.
 */
package com.taltator.addapptr.internal.module

internal object ChildNetworkStopList {
    /**
     * True when ads must be child-directed.
     */
    @Volatile
    var isChildDirected = false
}
