/*
 * A fullscreen ad that rewards the user: it carries the placement's server-side verification
 * data into its network's request and reports the network's reward to the placement.
 */
package com.taltator.addapptr.internal.ad

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.RewardedAdSSVInfo

internal abstract class RewardedVideoAd : FullscreenAd() {

    var ssvInfo: RewardedAdSSVInfo? = null
        private set

    fun setRewardedAdSSVInfo(info: RewardedAdSSVInfo?) {
        ssvInfo = info
    }

    protected fun notifyListenerThatUserEarnedIncentive(reward: AATKitReward?) {
        placement?.handleIncentiveEarned(reward)
    }
}
