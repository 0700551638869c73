/*
 * Robolectric tests of fullscreen placements fed by rule text through start: load and show,
 * callback order, skipping rules that cannot load, auctions, reports, rule caching, frequency caps
 * and rule parsing. loadedPlacement wires recorder as listener and impression listener, reloads
 * and waits for the first callback, so every test reads the one events list. Reports are sent when
 * the activity pauses and arrive both in server.reports and as a "report" event.
 */
package com.taltator.addapptr

import android.os.Looper
import com.taltator.addapptr.internal.RulesParser
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FullscreenPlacementTest : SdkTest() {

  private fun loadedPlacement(): FullscreenPlacement {
    val placement = AATKit.createFullscreenPlacement("Interstitial")!!
    placement.listener = recorder
    placement.impressionListener = recorder
    assertTrue(placement.reload())
    // Waits for any first callback, haveAd or noAd; the callers check which one came.
    waitUntil { events.isNotEmpty() }
    return placement
  }

  @Test
  fun servedRuleLoadsAndShowsWithAllCallbacks() {
    start(rule("Interstitial", "EMPTY", "empty-key"))
    val placement = loadedPlacement()
    assertTrue(placement.hasAd())
    assertTrue(placement.show())
    // A shown ad is used up, so the placement holds none until it reloads.
    assertFalse(placement.hasAd())
    assertEquals(listOf("haveAd", "pause", "impression EMPTY empty-key", "resume"), events)
  }

  @Test
  fun networkWithoutAdapterIsSkippedForTheNextRule() {
    // The MINTEGRAL rule has the higher priority and would be tried first; the impression must
    // still come from the EMPTY rule.
    start(rule("Interstitial", "MINTEGRAL", "first", priority = 2) + rule("Interstitial", "EMPTY", "second"))
    val placement = loadedPlacement()
    placement.show()
    assertTrue("impression EMPTY second" in events)
  }

  @Test
  fun anAdWhoseNetworkReportsNoCloseEndsWhenTheActivityResumes() {
    start(rule("Interstitial", "FACEBOOK", "placement"))
    val placement = loadedPlacement()
    assertTrue(placement.show())
    waitUntil { events.size == 3 }
    assertEquals(listOf("haveAd", "pause", "impression FACEBOOK placement"), events)
    // With no close from the network, pausing and resuming the activity is what ends the ad and
    // brings the resume callback.
    AATKit.onActivityPause(activity)
    AATKit.onActivityResume(activity)
    assertEquals("resume", events.last())
  }

  @Test
  fun auctionRulesOfOnePriorityLoadTogetherAndTheBestWeightedPriceWins() {
    val auction = rule("Interstitial", "SMARTAD", "a:b:1:2:3", priority = 2, mediation = 2) +
      rule("Interstitial", "YOC", "a:b:visx", priority = 2, mediation = 2).replace(";1.0;", ";3.0;") +
      rule("Interstitial", "EMPTY", "fallback")
    start(auction)
    loadedPlacement().show()
    waitUntil { events.any { it.startsWith("impression") } }
    assertTrue(events.toString(), "impression YOC a:b:visx" in events)
    AATKit.onActivityPause(activity)
    waitUntil { "report" in events }
    // Exactly one report is expected; the regex takes the two responses in either order because
    // both networks load together.
    val report = server.reports.single()
    // Both networks answered before the winner was chosen; the fallback rule was never asked.
    assertTrue(report, Regex("requests=SMARTAD:1,YOC:1;responses=(SMARTAD:1,YOC:1|YOC:1,SMARTAD:1);impressions=YOC:1").containsMatchIn(report))
  }

  @Test
  fun noRuleForThePlacementGivesNoAd() {
    start(rule("Other", "EMPTY", "key"))
    val placement = AATKit.createFullscreenPlacement("Interstitial")!!
    placement.listener = recorder
    placement.reload()
    // Checked right after reload with no waiting, so noAd is delivered during the reload call
    // itself.
    assertEquals(listOf("noAd"), events)
    assertFalse(placement.show())
  }

  @Test
  fun countsReachTheServerAndTheReportsDelegate() {
    start(rule("Interstitial", "EMPTY", "key"))
    loadedPlacement().show()
    AATKit.onActivityPause(activity)
    waitUntil { "report" in events }
    val report = server.reports.single()
    // After one load and one show, every counter is 1: one adspace, one cycle, and one request,
    // response and impression for EMPTY.
    assertTrue(report, report.contains("full;Interstitial;adspaces=1;cycles=1;requests=EMPTY:1;responses=EMPTY:1;impressions=EMPTY:1"))
  }

  @Test
  fun rulesAreCachedBetweenStartsAndFetchedAgainOnForceReload() {
    start(rule("Interstitial", "EMPTY", "cached"))
    server.stop()
    // The new server serves text with no valid rule, yet the rules of the first start stay in use;
    // start returns once this server was asked and rules are present.
    start("broken rules text")
    loadedPlacement().show()
    assertTrue("impression EMPTY cached" in events)

    server.setRules(rule("Interstitial", "EMPTY", "fresh"))
    val downloader = AATKit.getAdController()!!.configDownloader
    // forceReload asks the same server again, which now serves the fresh rule; the wait ends when
    // the downloader holds only that rule.
    downloader.forceReload()
    waitUntil { downloader.rules?.single()?.adId == "fresh" }
    events.clear()
    loadedPlacement().show()
    assertTrue("impression EMPTY fresh" in events)
  }

  @Test
  fun frequencyCapRefusesShowsUntilItsPeriodHasPassed() {
    // Interstitial:1:3600 allows one impression per hour; Other:x:1 has a non-numeric count and
    // must be logged once and skipped.
    start("FREQCAP;Interstitial:1:3600,Other:x:1\n" + rule("Interstitial", "EMPTY", "key"))
    val placement = loadedPlacement()
    assertFalse(placement.isFrequencyCapReached())
    assertTrue(placement.show())
    events.clear()
    assertTrue(placement.reload())
    waitUntil { "haveAd" in events }
    // Reload still succeeds and brings haveAd; only show is refused while the cap is reached.
    assertTrue(placement.isFrequencyCapReached())
    assertFalse(placement.show())
    assertEquals(1, ShadowLog.getLogs().count { it.msg.contains("Skipping broken frequency cap \"Other:x:1\"") })
    // Moving the main looper's clock forward exactly 3600 s ends the period, so the earlier
    // impression no longer counts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
    assertFalse(placement.isFrequencyCapReached())
    assertTrue(placement.show())
  }

  @Test
  fun brokenRuleLinesAreLoggedAndSkipped() {
    val rules = RulesParser.parse("not a rule\n" + rule("Interstitial", "NOSUCHNETWORK", "k") + rule("Interstitial", "EMPTY", "good"))
    assertEquals(listOf("good"), rules.map { it.adId })
    // The line that is no rule and the line naming an unknown network both count as broken; only
    // the good rule remains.
    assertEquals(2, ShadowLog.getLogs().count { it.msg.contains("Skipping broken rule") })
  }
}
