/*
 * Rewarded ad with no network behind it: loading reports success at once, and showing runs the
 * shown, rewarded and dismissed sequence synchronously, marked as empty; the reward has no name or
 * amount.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.internal.ad.RewardedVideoAd

internal class EmptyRewardedVideo : RewardedVideoAd() {
    public override fun showInternal(): Boolean {
        notifyListenerThatShowingEmpty()
        notifyListenerPauseForAd()
        notifyListenerThatAdIsShown()
        notifyListenerThatUserEarnedIncentive(AATKitReward(null, null))
        fallbackNotifyListenerThatAdWasDismissed()
        return true
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, gpid: String?): Boolean {
        notifyListenerThatAdWasLoaded()
        return true
    }

    public override fun unloadInternal() {}
}
