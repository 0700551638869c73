/*
 * Holds what the SDK runs on once initialised: the configuration, the resumed Activity, the
 * placements the app created, the rules download and the reports.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.networkhelpers.AmazonHBPriceMapping
import com.taltator.addapptr.internal.ad.networkhelpers.IronSourceHelper
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.SharedPreferencesHelper

internal class AdController(val configuration: AATKitConfiguration) {

  /**
   * The Activity the app last resumed through the SDK; null while it is paused.
   */
  var activity: Activity? = null
    private set

  private val placements = mutableListOf<PlacementImplementation>()
  private val reportSender = ReportSender(configuration)
  val configDownloader = ConfigDownloader(configuration) { placements.toList() }

  init {
    SharedPreferencesHelper.init(configuration.application)
    AdRequestParams.appID = configuration.alternativeBundleId ?: configuration.application.packageName
    AmazonHBPriceMapping.init(configuration.application)
  }

  fun start() {
    configDownloader?.start()
  }

  /**
   * Joins a new placement to the SDK: it gets the rules at hand and the resumed Activity.
   */
  fun <T : PlacementImplementation> add(placement: T): T {
    placements.add(placement)
    configDownloader?.handOut(placement)
    activity?.let { placement.onResume(it) }
    return placement
  }

  fun onActivityResume(activity: Activity) {
    this.activity = activity
    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.IRONSOURCENEW)) IronSourceHelper.onActivityResume(activity)
    placements.forEach { it.onResume(activity) }
  }

  fun onActivityPause(activity: Activity) {
    if (this.activity === activity) {
      this.activity = null
    }
    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.IRONSOURCENEW)) IronSourceHelper.onActivityPause(activity)
    placements.forEach { it.onPause() }
    reportSender.send(placements)
  }
}
