// Stand-in for the Display.io SDK's init listener, written from how this project calls it.
package com.brandio.ads.listeners

import com.brandio.ads.exceptions.DIOError

interface SdkInitListener {
    fun onInit()
    fun onInitError(dioError: DIOError)
}
