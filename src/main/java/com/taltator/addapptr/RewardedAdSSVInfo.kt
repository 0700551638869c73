package com.taltator.addapptr

/**
 * Server-side verification data for rewarded ads: the user id networks send back to the app's
 * server with the reward.
 */
class RewardedAdSSVInfo(val userId: String?) {
  override fun toString() = "RewardedAdSSVInfo{userId=$userId}"
}
