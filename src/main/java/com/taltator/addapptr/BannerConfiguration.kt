/*
 * Holds banner settings that apply to all banners; the worker count must stay positive, and the
 * internal constructors limit creation to the SDK.
 */
package com.taltator.addapptr

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

/**
 * Global configuration options valid for all banners.
 *
 * @property numberOfWorkers Number of workers, must be greater than 0. The default value is 3.
 * @property isManualAdSpaceCounting Whether ad space counting is done manually.
 */
class BannerConfiguration {
  var collapsibleBannerOptions: CollapsibleBannerOptions? = null
  var numberOfWorkers = 3
    set(value) {
      // Values of zero or below are logged and dropped, so the previous value, 3 by default, is
      // kept.
      if (value > 0) {
        field = value
      } else {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.log(Log.ERROR, Logger.formatMessage(AATKit::class.java, "Number of workers must be greater than 0."))
        }
      }
    }

  var isManualAdSpaceCounting = false

  internal constructor()

  internal constructor(configuration: BannerConfiguration) {
    collapsibleBannerOptions = configuration.collapsibleBannerOptions
    numberOfWorkers = configuration.numberOfWorkers
    isManualAdSpaceCounting = configuration.isManualAdSpaceCounting
  }

  /**
   * Includes the identity hash, so two copies with the same settings print differently.
   */
  override fun toString(): String =
    "BannerConfiguration{" +
      "numberOfWorkers=" + numberOfWorkers +
      ", manualAdSpaceCounting=" + isManualAdSpaceCounting +
      ", @" + Integer.toHexString(hashCode()) +
      '}'
}
