package com.taltator.addapptr

/**
 * The reward a network grants for a watched rewarded ad: its name and amount, as far as the
 * network tells them.
 */
class AATKitReward(val name: String?, val value: String?) {
  override fun toString() = "AATKitReward{name=$name, value=$value}"
}
