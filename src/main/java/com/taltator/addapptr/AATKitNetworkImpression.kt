package com.taltator.addapptr

/**
 * Revenue a network reported for one impression, in USD, with how precise the network says it is.
 */
class AATKitNetworkImpression(val revenueUSD: Double, val currency: String, val precision: Precision) {

  enum class Precision {
    UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, PRECISE
  }

  override fun toString() = "AATKitNetworkImpression{revenueUSD=$revenueUSD, currency=$currency, precision=$precision}"
}
