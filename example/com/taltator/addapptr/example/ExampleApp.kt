/*
 * The README's example: an app's use of the SDK, run under Robolectric as the Android host with
 * the rules server stand-in. It prints what the listeners receive. Run it with
 * `mvn -B -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
package com.taltator.addapptr.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.BannerPlacementSize
import com.taltator.addapptr.FullscreenPlacementListener
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.StickyBannerPlacementListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rulesserver.RulesServer

@RunWith(RobolectricTestRunner::class)
class ExampleApp {

  // Each placement gets two rules: AdMob (which has no fill for this key) first, then Ad Manager.
  private val rules = """
    ;ADMOB;ca-app-pub-1/nofill;2;100;Interstitial;;1;1.0;false;;false;false
    ;DFP;/1234/interstitial;1;100;Interstitial;;1;1.0;false;;false;false
    Banner320x53;ADMOB;Banner:ca-app-pub-1/nofill;2;100;Banner;;1;1.0;false;;false;false
    Banner320x53;DFP;Banner:/1234/banner;1;100;Banner;;1;1.0;false;;false;false
  """.trimIndent()

  private val listener = object : FullscreenPlacementListener, StickyBannerPlacementListener, ImpressionListener {
    override fun onHaveAd(placement: Placement) = println("onHaveAd(${placement.name})")
    override fun onNoAd(placement: Placement) = println("onNoAd(${placement.name})")
    override fun onPauseForAd(placement: Placement?) = println("onPauseForAd(${placement?.name})")
    override fun onResumeAfterAd(placement: Placement?) = println("onResumeAfterAd(${placement?.name})")
    override fun didCountImpression(placement: Placement?, impression: AATKitImpression?) =
      println("didCountImpression(${placement?.name}): ${impression?.adNetworkName} ${impression?.networkKey}")
  }

  @Test
  fun run() {
    val server = RulesServer(rules)
    val application = RuntimeEnvironment.getApplication()
    // In an app this is the manifest's <meta-data android:name="com.taltator.addapptr.SERVER_URL" .../>.
    application.applicationInfo.metaData = Bundle().apply { putString("com.taltator.addapptr.SERVER_URL", server.url) }

    val configuration = AATKitConfiguration(application)
    configuration.reportsDelegate = object : AATKitConfiguration.ReportsDelegate {
      override fun onReportsSent(report: String) = println("onReportsSent:\n$report")
    }
    AATKit.init(configuration)
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    AATKit.onActivityResume(activity)

    val interstitial = AATKit.createFullscreenPlacement("Interstitial")!!
    interstitial.listener = listener
    interstitial.impressionListener = listener
    val banner = AATKit.createStickyBannerPlacement("Banner", BannerPlacementSize.Banner320x53)!!
    banner.listener = listener
    banner.impressionListener = listener
    activity.setContentView(FrameLayout(activity).apply { addView(banner.placementView) })

    interstitial.reload()
    banner.reload()
    runMainLooperUntil { interstitial.hasAd() }
    println("show() = ${interstitial.show()}")
    // The report, sent when the Activity pauses, shows AdMob asked first and Ad Manager serving.
    AATKit.onActivityPause(activity)
    runMainLooperUntil { server.reports.isNotEmpty() }
    runMainLooperUntil { false }
    server.stop()
  }

  private fun runMainLooperUntil(condition: () -> Boolean) {
    repeat(100) {
      shadowOf(Looper.getMainLooper()).idle()
      if (condition()) return
      Thread.sleep(20)
    }
  }
}
