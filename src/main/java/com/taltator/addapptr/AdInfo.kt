/*
 * What an app may learn of a loaded ad: its price, when the network reported one.
 */
package com.taltator.addapptr

class AdInfo(val priceInfo: PriceInfo?) {
  override fun toString() = "AdInfo{priceInfo=$priceInfo}"
}
