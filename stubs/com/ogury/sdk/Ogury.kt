// Stand-in for the Ogury SDK's start entry point, written from how this project calls it.
package com.ogury.sdk

import android.content.Context
import com.ogury.core.OguryError

object Ogury {
    fun start(context: Context, assetKey: String, listener: OguryOnStartListener) {
        listener.onStarted()
    }
}

interface OguryOnStartListener {
    fun onStarted()
    fun onFailed(error: OguryError)
}
