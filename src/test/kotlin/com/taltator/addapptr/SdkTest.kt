/*
 * Base class of the SDK tests. start points the SDK at a fresh rules server through application
 * metadata, initialises it, opens an activity and waits until rules are loaded; rule builds one
 * rule line and waitUntil drives the main looper until a condition holds. Each Recorder callback
 * appends one string to events, which the tests compare in order.
 */
package com.taltator.addapptr

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.taltator.addapptr.internal.ConfigDownloader
import org.junit.After
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rulesserver.RulesServer

/**
 * Starts the SDK as an app does, against the rules server stand-in, and records what the
 * listeners hear.
 */
abstract class SdkTest {
  protected lateinit var server: RulesServer
  protected lateinit var activity: Activity
  protected val events = mutableListOf<String>()

  protected val recorder = Recorder()

  protected inner class Recorder : FullscreenPlacementListener, ImpressionListener, AATKitConfiguration.ReportsDelegate {
    override fun onHaveAd(placement: Placement) { events.add("haveAd") }
    override fun onNoAd(placement: Placement) { events.add("noAd") }
    override fun onPauseForAd(placement: Placement?) { events.add("pause") }
    override fun onResumeAfterAd(placement: Placement?) { events.add("resume") }
    override fun didCountImpression(placement: Placement?, impression: AATKitImpression?) {
      events.add("impression ${impression?.adNetworkName} ${impression?.networkKey}")
    }
    override fun onReportsSent(report: String) { events.add("report") }
  }

  protected fun start(rules: String, configure: (AATKitConfiguration) -> Unit = {}) {
    server = RulesServer(rules)
    val application = RuntimeEnvironment.getApplication()
    // Set before AATKit.init so the SDK is initialised with this server's URL.
    application.applicationInfo.metaData = Bundle().apply { putString(ConfigDownloader.SERVER_URL_KEY, server.url) }
    val configuration = AATKitConfiguration(application)
    configuration.reportsDelegate = recorder
    configure(configuration)
    AATKit.init(configuration)
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    AATKit.onActivityResume(activity)
    // Returns once rules are present, which may be rules cached from an earlier start, provided
    // this server was asked or rules are skipped.
    waitUntil { (configuration.isShouldSkipRules || server.rulesRequests > 0) && AATKit.getAdController()!!.configDownloader.rules != null }
  }

  /**
   * One rule line; fields as the README describes them.
   */
  protected fun rule(placement: String, network: String, key: String, priority: Int = 1, size: String = "", mediation: Int = 1) =
    "$size;$network;$key;$priority;100;$placement;;$mediation;1.0;false;;false;false\n"

  /**
   * Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s plus the work done,
   * giving background threads time while main-looper posts run between checks.
   */
  protected fun waitUntil(condition: () -> Boolean) {
    repeat(250) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(20)
    }
    fail("Timed out; events: $events")
  }

  @After
  fun stopServer() {
    // Some tests never call start, so server may be uninitialised.
    if (this::server.isInitialized) server.stop()
  }
}
