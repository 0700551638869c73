/*
 * Robolectric tests that load one ad per row, each a network, an ad kind and a key, through the
 * matching placement kind, and wait for that row's impression. line turns a row into a rule for a
 * placement named P plus the row index. A second test checks that a Meta rule gives no ad under
 * withheld consent while the next rule serves and the report still counts the Meta request.
 */
package com.taltator.addapptr

import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Amazon, AppLovin, Xandr, Meta, FeedAd, Huawei, InMobi and ironSource adapters, each loaded through
 * the SDK against its network's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class NetworksAmazonToIronSourceTest : SdkTest() {

  /**
   * extra fills the rule field that is empty by default, e.g. memberId=1 for APPNEXUS.
   */
  private class Row(val network: String, val kind: AdType, val key: String, val extra: String = "")

  private val rows = listOf(
    Row("AMAZONHB", AdType.FULLSCREEN, "amazon-app:slot-1"),
    Row("AMAZONHB", AdType.BANNER, "amazon-app:slot-2"),
    Row("APPLOVIN", AdType.BANNER, "applovin-app:zone"),
    Row("APPNEXUS", AdType.FULLSCREEN, "101", "memberId=1"),
    Row("APPNEXUS", AdType.NATIVE, "102", "memberId=1"),
    Row("APPNEXUS", AdType.BANNER, "103", "memberId=1"),
    Row("FACEBOOK", AdType.FULLSCREEN, "fb-placement"),
    Row("FACEBOOK", AdType.BANNER, "Banner:fb-banner"),
    Row("FEEDAD", AdType.FULLSCREEN, "service:feed-placement"),
    Row("FEEDAD", AdType.BANNER, "service:feed-banner"),
    Row("HUAWEI", AdType.FULLSCREEN, "huawei-slot"),
    Row("HUAWEI", AdType.NATIVE, "huawei-native"),
    Row("HUAWEI", AdType.BANNER, "huawei-banner"),
    Row("INMOBI", AdType.FULLSCREEN, "x:account:123"),
    Row("INMOBI", AdType.BANNER, "x:account:124"),
    Row("IRONSOURCENEW", AdType.FULLSCREEN, "iron-app:7")
  )

  /**
   * The objects declare no members of their own, so every callback of these listener types comes
   * from the three interfaces delegated to recorder.
   */
  private val nativeRecorder = object : NativePlacementListener, AdDisplayListener by recorder,
    HaveAdListener by recorder, NoAdListener by recorder {}
  private val stickyRecorder = object : StickyBannerPlacementListener, AdDisplayListener by recorder,
    HaveAdListener by recorder, NoAdListener by recorder {}

  /**
   * Banner rows get the Banner320x53 size; the replace puts extra into the empty field between two
   * false values, so rows without extra stay as rule built them.
   */
  private fun line(placement: String, row: Row) =
    rule(placement, row.network, row.key, size = if (row.kind == AdType.BANNER) "Banner320x53" else "")
      .replace("false;;false", "false;${row.extra};false")

  @Test
  fun everyNetworkAndKindLoadsItsOwnAd() {
    start(rows.withIndex().joinToString("") { (i, row) -> line("P$i", row) })
    rows.forEachIndexed { i, row ->
      events.clear()
      if (row.kind == AdType.FULLSCREEN) {
        val placement = AATKit.createFullscreenPlacement("P$i")!!
        placement.listener = recorder
        placement.impressionListener = recorder
        assertTrue(placement.reload())
        waitUntil { "haveAd" in events }
        assertTrue(row.network, placement.show())
      } else if (row.kind == AdType.BANNER) {
        val placement = AATKit.createStickyBannerPlacement("P$i", BannerPlacementSize.Banner320x53)!!
        placement.listener = stickyRecorder
        placement.impressionListener = recorder
        // Banners go on screen and are not awaited for haveAd; the impression wait at the end of
        // the loop covers them.
        activity.setContentView(placement.placementView as ViewGroup)
        assertTrue(placement.reload())
      } else {
        val placement = AATKit.createNativeAdPlacement("P$i")!!
        placement.listener = nativeRecorder
        placement.impressionListener = recorder
        assertTrue(placement.reload())
        waitUntil { "haveAd" in events }
        val ad = placement.getNativeAd()!!
        // The native ad must come from the row's own network, and its title must end with the
        // row's key.
        assertEquals(row.network, ad.network.name)
        assertTrue(ad.title!!, ad.title!!.endsWith("title ${row.key}"))
        // The impression awaited below has to follow this attach to a layout.
        ad.attachToLayout(FrameLayout(activity), null, null, null)
      }
      waitUntil { "impression ${row.network} ${row.key}" in events }
    }
  }

  @Test
  fun metaRefusesToLoadWhenConsentIsWithheld() {
    // Meta's rule has the higher priority and is requested first; with consent withheld it yields
    // no ad and the EMPTY rule serves.
    start(rule("Interstitial", "FACEBOOK", "fb-placement", priority = 2) + rule("Interstitial", "EMPTY", "next")) {
      it.consent = SimpleConsent(NonIABConsent.WITHHELD)
    }
    val placement = AATKit.createFullscreenPlacement("Interstitial")!!
    placement.listener = recorder
    placement.impressionListener = recorder
    placement.reload()
    waitUntil { "haveAd" in events }
    placement.show()
    assertTrue(events.toString(), "impression EMPTY next" in events)
    AATKit.onActivityPause(activity)
    waitUntil { "report" in events }
    // Requested (not skipped by the stop list), refused by the adapter.
    assertTrue(server.reports.single().contains("requests=FACEBOOK:1,EMPTY:1;responses=EMPTY:1;"))
  }
}
