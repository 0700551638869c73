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
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.DebugOptionConfigsHelper
import com.taltator.addapptr.internal.module.SharedPreferencesHelper
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import java.util.UUID

internal class AdController(val configuration: AATKitConfiguration) {

  /**
   * The Activity the app last resumed through the SDK; null while it is paused.
   */
  var activity: Activity? = null
    private set

  private val placements = mutableListOf<PlacementImplementation>()
  private val reportSender = ReportSender(configuration)
  val debugScreenHelper = DebugScreenHelper(configuration) { placements.toList() }
  val configDownloader = ConfigDownloader(configuration, { placements.toList() }) {
    DebugOptionConfigsHelper.onObtainedOptions(it, activity, debugScreenHelper)
  }

  init {
    SharedPreferencesHelper.init(configuration.application)
    AdRequestParams.appID = configuration.alternativeBundleId ?: configuration.application.packageName
    AdRequestParams.automaticPPID = if (configuration.useAutomaticPPID) {
      SharedPreferencesHelper.read(PPID_KEY, null) ?: UUID.randomUUID().toString().also { SharedPreferencesHelper.write(PPID_KEY, it) }
    } else {
      null
    }
    AmazonHBPriceMapping.init(configuration.application)
  }

  fun start() {
    // The ids are read where they are used (AdRequestParams, the debug screen).
    AdvertisingIdHelper.init(configuration.application, object : AdvertisingIdHelper.AdvertisingIdTaskListener {
      override fun onFinishedObtainingAdvertisingId() {}
    })
    configDownloader.start()
  }

  /**
   * Joins a new placement to the SDK: it gets the rules at hand and the resumed Activity.
   */
  fun <T : PlacementImplementation> add(placement: T): T {
    placements.add(placement)
    configDownloader.handOut(placement)
    activity?.let { placement.onResume(it) }
    return placement
  }

  fun onActivityResume(activity: Activity) {
    this.activity = activity
    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.IRONSOURCENEW)) IronSourceHelper.onActivityResume(activity)
    placements.forEach { it.onResume(activity) }
    debugScreenHelper.onResume(activity)
  }

  fun onActivityPause(activity: Activity) {
    if (this.activity === activity) {
      this.activity = null
    }
    if (SupportedNetworks.hasSDKForNetwork(AdNetwork.IRONSOURCENEW)) IronSourceHelper.onActivityPause(activity)
    placements.forEach { it.onPause() }
    debugScreenHelper.onPause()
    reportSender.send(placements)
  }

  companion object {
    private const val PPID_KEY = "automaticPPID"
  }
}
