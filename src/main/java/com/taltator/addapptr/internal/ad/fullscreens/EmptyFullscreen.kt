/*
 * Fullscreen ad with no network behind it: loading reports success at once, and showing runs the
 * whole shown-then-dismissed listener sequence synchronously, marked as empty.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.internal.ad.FullscreenAd

internal class EmptyFullscreen : FullscreenAd() {
    public override fun showInternal(): Boolean {
        notifyListenerThatShowingEmpty()
        notifyListenerPauseForAd()
        notifyListenerThatAdIsShown()
        fallbackNotifyListenerThatAdWasDismissed()
        return true
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid : String?): Boolean {
        notifyListenerThatAdWasLoaded()
        return true
    }

    public override fun unloadInternal() {}
}
