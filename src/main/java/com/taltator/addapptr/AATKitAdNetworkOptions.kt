/*
 * Optional per-network settings an app may pass in AATKitConfiguration.adNetworkOptions.
 */
package com.taltator.addapptr

class AATKitAdNetworkOptions(
  val appNexusOptions: AppNexusOptions? = null,
  val feedAdOptions: FeedAdOptions? = null,
  val adMobOptions: AdMobOptions? = null,
  val metaBiddingOptions: MetaBiddingOptions? = null
) {

  /**
   * Xandr: seconds after which a fullscreen closes itself, and which banner kinds are allowed.
   */
  class AppNexusOptions(
    val autoCloseTime: Int? = null,
    val supportVideoBanner: Boolean? = null,
    val supportNativeBanner: Boolean? = null
  )

  /**
   * FeedAd: whether to hide the loading spinner, and the shutter colour.
   */
  class FeedAdOptions(val disableSpinner: Boolean? = null, val shutterColor: Int? = null)

  /**
   * AdMob: the maximum height of inline adaptive banners.
   */
  class AdMobOptions(val inlineBannerMaxHeight: Int? = null)
}
