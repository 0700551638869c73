/*
 * Starts the SDK with account lines, skipped rules, an alternative bundle id and automatic PPID,
 * and reads each result where it lands. That may be the loaded ad's own network objects reached by
 * reflection, the config downloader, or the report the server receives. Every test goes through
 * the two helpers loadedAd and field.
 */
package com.taltator.addapptr

import com.equativ.displaysdk.ad.interstitial.SASInterstitialManager
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.taltator.addapptr.internal.FullscreenPlacementAbstract
import com.taltator.addapptr.internal.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The configuration's settings and the rules' account lines, each seen where the SDK reads it.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurationSettingsTest : SdkTest() {

  /**
   * Creates the fullscreen placement, reloads it, waits until it has an ad and returns that ad
   * object.
   */
  private fun loadedAd(name: String): Any {
    val placement = AATKit.createFullscreenPlacement(name)!!
    placement.listener = recorder
    placement.reload()
    waitUntil { placement.hasAd() }
    return (placement as FullscreenPlacementAbstract).loadedAd!!
  }

  private fun field(ad: Any, name: String): Any = ad.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(ad)!!

  @Test
  fun accountLinesGiveAdManagerTheChildAccountAndEquativTheSupplyChain() {
    // The DFP account line turns /1234/full into /1234,5678/full, and the NOSUCHNETWORK entry does
    // not stop it. The supply chain line comes out as Equativ's supply chain string.
    start("ACCOUNTS;DFP:1234:5678,NOSUCHNETWORK:1:2\nSUPPLYCHAIN;example.com:42\n" +
      rule("Full", "DFP", "/1234/full") + rule("Equativ", "SMARTAD", "a:b:1:2:3"))
    assertEquals("/1234,5678/full", (field(loadedAd("Full"), "interstitialAd") as InterstitialAd).adUnitId)
    val manager = field(loadedAd("Equativ"), "interstitialManager") as SASInterstitialManager
    assertEquals("1.0,1!example.com,42,1,,,", manager.placement.supplyChainObjectString)
  }

  @Test
  fun skippedRulesAreNotDownloadedAndTheInitialRulesServe() {
    start(rule("Full", "EMPTY", "server")) {
      it.isShouldSkipRules = true
      @Suppress("DEPRECATION")
      it.initialRules = rule("Full", "EMPTY", "initial")
    }
    AATKit.getAdController()!!.configDownloader.forceReload()
    loadedAd("Full")
    // Gives a rules download time to happen, so zero requests shows that none was made.
    Thread.sleep(200)
    assertEquals(0, server.rulesRequests)
    assertEquals("initial", AATKit.getAdController()!!.configDownloader.rules!!.single().adId)
  }

  @Test
  fun theReportsFirstLineNamesTheAlternativeBundleIdOnlyWhileTheFlagIsOnAndTheConsent() {
    // Runs the same start once per flag value; server.stop at the end of each pass lets the next
    // pass start fresh.
    for (reportAlternative in listOf(true, false)) {
      events.clear()
      start(rule("Full", "EMPTY", "key")) {
        it.alternativeBundleId = "alternative.bundle"
        it.isShouldReportUsingAlternativeBundleId = reportAlternative
        it.consent = SimpleConsent(NonIABConsent.OBTAINED)
      }
      AATKit.createFullscreenPlacement("Full")!!.show()
      AATKit.onActivityPause(activity)
      waitUntil { "report" in events }
      val appId = if (reportAlternative) "alternative.bundle" else activity.packageName
      // Only the app id varies with the flag; the rest of the first line is the version and the
      // consent field.
      assertEquals("$appId;${Version.NAME};consent=1:3", server.reports.single().lines().first())
      server.stop()
    }
  }

  @Test
  fun automaticPublisherProvidedIdReachesAdManagerAndStaysAcrossStarts() {
    // Two starts with useAutomaticPPID must yield the same non-empty id, so the id outlives a
    // restart.
    val ids = (1..2).map {
      start(rule("Full", "DFP", "/1234/full")) { it.useAutomaticPPID = true }
      val request = (field(loadedAd("Full"), "interstitialAd") as InterstitialAd).adRequest as AdManagerAdRequest
      server.stop()
      request.publisherProvidedId
    }
    assertNotNull(ids[0])
    assertTrue(ids[0]!!.isNotEmpty())
    assertEquals(ids[0], ids[1])
  }
}
