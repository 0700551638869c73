package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitAdNetworkOptions

/**
 * The ad network options of the app's configuration, for the adapters that read them.
 */
internal object AdNetworkConfigurationsHelper {
    @get:JvmName("adNetworkOptions")
    val adNetworkOptions: AATKitAdNetworkOptions?
        get() = AATKit.getAdController()?.configuration?.adNetworkOptions

    fun getAdNetworkOptions(): AATKitAdNetworkOptions? = adNetworkOptions
}
