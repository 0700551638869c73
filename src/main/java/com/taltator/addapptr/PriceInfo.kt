/*
 * The price a network reported for an ad, with its currency.
 */
package com.taltator.addapptr

class PriceInfo(val price: Double, val currency: Currency) {

  enum class Currency {
    USD, EUR, UNKNOWN
  }

  override fun toString() = "PriceInfo{price=$price, currency=$currency}"
}
