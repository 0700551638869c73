package com.taltator.addapptr

/**
 * Listener of a rewarded placement: the fullscreen callbacks, and the reward the user earned.
 */
interface RewardedVideoPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener {
  fun onUserEarnedIncentive(placement: Placement, reward: AATKitReward?)
}
