/*
 * The SDK's entry point: an app initialises it once with its configuration, forwards its
 * Activity's resume and pause, and creates its placements here.
 */
package com.taltator.addapptr

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.AdController
import com.taltator.addapptr.internal.AppOpenAdPlacementImplementation
import com.taltator.addapptr.internal.BannerCacheImplementation
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.FullscreenPlacementImplementation
import com.taltator.addapptr.internal.InfeedBannerConfigsHandler
import com.taltator.addapptr.internal.InfeedBannerPlacementImplementation
import com.taltator.addapptr.internal.InfeedPlacementData
import com.taltator.addapptr.internal.MultiSizeBannerPlacementImplementation
import com.taltator.addapptr.internal.NativeAdPlacementImplementation
import com.taltator.addapptr.internal.RewardedVideoPlacementImplementation
import com.taltator.addapptr.internal.StickyBannerPlacementImplementation
import com.taltator.addapptr.internal.module.GlobalTargetingInformation
import com.taltator.addapptr.internal.module.Logger

object AATKit {
  private var adController: AdController? = null

  /**
   * Initializes the SDK with the given configuration. A second call replaces the first one's
   * configuration.
   */
  @JvmStatic
  fun init(configuration: AATKitConfiguration) {
    if (adController != null && Logger.isLoggable(Log.WARN)) {
      Logger.log(Log.WARN, Logger.formatMessage(this, "AATKit was already initialized, the new configuration replaces the old one."))
    }
    ConsentHelper.reconfigure(configuration, configuration.application)
    adController = AdController(configuration).also { it.start() }
    if (Logger.isLoggable(Log.DEBUG)) {
      Logger.log(Log.DEBUG, Logger.formatMessage(this, "Initialized with $configuration"))
    }
  }

  /**
   * Call from your Activity's onResume.
   */
  @JvmStatic
  fun onActivityResume(activity: Activity) {
    requireController("onActivityResume")?.onActivityResume(activity)
  }

  /**
   * Call from your Activity's onPause.
   */
  @JvmStatic
  fun onActivityPause(activity: Activity) {
    requireController("onActivityPause")?.onActivityPause(activity)
  }

  /**
   * Creates a placement for fullscreen (interstitial) ads.
   */
  @JvmStatic
  fun createFullscreenPlacement(name: String): FullscreenPlacement? =
    requireController("createFullscreenPlacement")?.add(FullscreenPlacementImplementation(name))

  /**
   * Creates a placement for rewarded video ads.
   */
  @JvmStatic
  fun createRewardedVideoPlacement(name: String): RewardedVideoPlacement? =
    requireController("createRewardedVideoPlacement")?.add(RewardedVideoPlacementImplementation(name))

  /**
   * Creates a placement for native ads.
   */
  @JvmStatic
  fun createNativeAdPlacement(name: String): NativeAdPlacement? =
    requireController("createNativeAdPlacement")?.add(NativeAdPlacementImplementation(name))

  /**
   * Creates a placement for app-open ads; it is served by rules whose key starts with "AppOpen:".
   */
  @JvmStatic
  fun createAppOpenAdPlacement(name: String): AppOpenAdPlacement? =
    requireController("createAppOpenAdPlacement")?.add(AppOpenAdPlacementImplementation(name))

  /**
   * Sets what the app knows of its user (id, gender, year of birth, keywords); the networks that
   * take user targeting get it with every request. Null clears it.
   */
  @JvmStatic
  fun setUserTargeting(userTargeting: AATKitUserTargeting?) {
    GlobalTargetingInformation.setUserTargeting(userTargeting)
  }

  /**
   * Creates a sticky banner placement of the given size; add its placementView to your layout.
   * It is served by the rules whose placement size is the size's placementSize.
   */
  @JvmStatic
  fun createStickyBannerPlacement(name: String, size: BannerPlacementSize): StickyBannerPlacement? =
    requireController("createStickyBannerPlacement")?.let {
      it.add(StickyBannerPlacementImplementation(name, size.placementSize, it.configuration.application))
    }

  /**
   * Creates a multi-size banner placement: its listener gets each banner in a layout of the
   * banner's size. It is served by MultipleSizes rules, each naming its banner size.
   */
  @JvmStatic
  fun createMultiSizeBannerPlacement(name: String): MultiSizeBannerPlacement? =
    requireController("createMultiSizeBannerPlacement")?.let {
      it.add(MultiSizeBannerPlacementImplementation(name, it.configuration.application))
    }

  /**
   * Creates an in-feed banner placement, which loads a banner for each BannerRequest; without a
   * configuration the defaults of [createBannerConfiguration] apply. It is served by MultipleSizes
   * rules, each naming its banner size.
   */
  @JvmStatic
  fun createInfeedBannerPlacement(name: String, configuration: BannerConfiguration?): InfeedBannerPlacement? =
    requireController("createInfeedBannerPlacement")?.let { infeedPlacement(it, name, configuration) }

  /**
   * A banner configuration with the default values, to adjust and hand to
   * [createInfeedBannerPlacement].
   */
  @JvmStatic
  fun createBannerConfiguration(): BannerConfiguration = BannerConfiguration()

  /**
   * Creates a banner cache, which keeps banners of the configuration's in-feed placement ready.
   */
  @JvmStatic
  fun createBannerCache(configuration: BannerCacheConfiguration): BannerCache? =
    requireController("createBannerCache")?.let {
      BannerCacheImplementation(configuration, infeedPlacement(it, configuration.placementName, null))
    }

  private fun infeedPlacement(controller: AdController, name: String, configuration: BannerConfiguration?) =
    controller.add(
      InfeedBannerPlacementImplementation(
        name, controller.configuration.application, configuration,
        InfeedPlacementData(BannerSize.MultipleSizes, true, InfeedBannerConfigsHandler())
      )
    )

  @JvmStatic
  internal fun getAdController(): AdController? = adController

  private fun requireController(caller: String): AdController? {
    if (adController == null && Logger.isLoggable(Log.ERROR)) {
      Logger.log(Log.ERROR, Logger.formatMessage(this, "$caller called before AATKit.init"))
    }
    return adController
  }

  /**
   * Receives callbacks from the SDK.
   */
  interface Delegate

  /**
   * Notified of what a placement counts.
   */
  interface StatisticsListener

  /**
   * Corner of a native ad in which its AdChoices icon is shown.
   */
  enum class AdChoicesIconPosition {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
  }
}
