/*
 * Describes one delivered impression: the banner size, the network and its key, whether it was a
 * direct deal, and optional price info.
 */
package com.taltator.addapptr

class AATKitImpression(
  val bannerSize: String?,
  val adNetwork: AdNetwork,
  val networkKey: String,
  val isDirectDeal: Boolean,
  val priceInfo: PriceInfo?
) {

  /**
   * This is the enum constant name, such as ADMOB, and not the display name used by
   * AdNetwork.toString.
   */
  val adNetworkName: String
    get() = adNetwork.name

  override fun toString() = "AATKitImpression{" +
    "bannerSize=" + bannerSize +
    ", adNetwork=" + adNetwork +
    ", networkKey='" + networkKey + '\'' +
    ", isDirectDeal=" + isDirectDeal +
    ", priceInfo=" + priceInfo +
    '}'
}
