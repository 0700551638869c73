/*
 * Robolectric tests that load and show ads through the Google and Meta bidding adapters in
 * fullscreen, app-open, sticky banner and native placements. Each test serves rules through start,
 * creates placements for them and wires them to listener, which forwards to recorder so every
 * placement kind fills the same events list. Further tests cover fallback after no fill, targeting
 * from AATKit and from a placement reaching the Ad Manager request, the four-hour limit on Ad
 * Manager app-open ads, and attaching native ads to a layout.
 */
package com.taltator.addapptr

import android.os.Looper
import android.view.ViewGroup
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.taltator.addapptr.internal.FullscreenPlacementAbstract
import com.taltator.addapptr.internal.NativeAdPlacementImplementation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GoogleNetworksTest : SdkTest() {

  /**
   * Recorder implements only the fullscreen listener, so this object adds the app-open, native and
   * sticky-banner types and forwards their four callbacks to it.
   */
  private val listener = object : AppOpenPlacementListener, FullscreenPlacementListener, NativePlacementListener, StickyBannerPlacementListener {
    override fun onHaveAd(placement: Placement) = recorder.onHaveAd(placement)
    override fun onNoAd(placement: Placement) = recorder.onNoAd(placement)
    override fun onPauseForAd(placement: Placement?) = recorder.onPauseForAd(placement)
    override fun onResumeAfterAd(placement: Placement?) = recorder.onResumeAfterAd(placement)
  }

  private fun fullscreen(name: String) = AATKit.createFullscreenPlacement(name)!!.also {
    it.listener = listener
    it.impressionListener = recorder
  }

  private fun appOpen(name: String) = AATKit.createAppOpenAdPlacement(name)!!.also {
    it.listener = listener
    it.impressionListener = recorder
  }

  @Test
  fun everyGoogleFullscreenAndAppOpenAdapterLoadsAndShows() {
    val prebid = "prebidHost=rubicon|prebidAccount=12|prebidAdUnit=unit"
    val rows = listOf(
      "ADMOB" to "ca-app-pub-1/full", "RTB2" to "ca-app-pub-2/full", "DFP" to "/1234/full",
      "DFPDIRECT" to "/1234/direct", "ADMOBBIDDING" to "ca-app-pub-3/bid", "METABIDDING" to "app:placement",
      "ADMOB" to "AppOpen:ca-app-pub-1/open", "DFP" to "AppOpen:/1234/open"
    )
    // Placements are named P0 to P7 by row index. Only DFP rows get the prebid settings in the
    // field that is empty by default; for the other rows the replace leaves the line unchanged.
    start(rows.withIndex().joinToString("") { (i, row) ->
      rule("P$i", row.first, row.second).replace(";;false;false", if (row.first == "DFP") ";$prebid;false;false" else ";;false;false")
    }) { it.adNetworkOptions = AATKitAdNetworkOptions(metaBiddingOptions = MetaBiddingOptions("platform")) }
    for ((i, row) in rows.withIndex()) {
      events.clear()
      val isAppOpen = row.second.startsWith("AppOpen:")
      // Keys starting with AppOpen: go to app-open placements, the rest to fullscreen ones; show
      // is kept as a function reference so both kinds share the steps below.
      val show = if (isAppOpen) appOpen("P$i").let { it.reload(); it::show } else fullscreen("P$i").let { it.reload(); it::show }
      waitUntil { events.isNotEmpty() }
      assertTrue(row.toString(), show())
      waitUntil { "resume" in events }
      // The impression carries the key exactly as written in the rule, AppOpen: prefix included.
      assertEquals(listOf("haveAd", "pause", "impression ${row.first} ${row.second}", "resume"), events)
    }
  }

  @Test
  fun everyGoogleBannerAdapterLoadsIntoAStickyPlacement() {
    val rows = listOf("ADMOB" to "ca-app-pub-1/banner", "RTB2" to "ca-app-pub-2/banner", "DFP" to "/1234/banner",
      "DFPDIRECT" to "/1234/direct", "METABIDDING" to "app:banner")
    // Each placement is named after its network, which works because every row has a different
    // network.
    start(rows.joinToString("") { rule(it.first, it.first, it.second, size = "Banner320x53") }) {
      it.adNetworkOptions = AATKitAdNetworkOptions(metaBiddingOptions = MetaBiddingOptions("platform"))
    }
    for ((network, key) in rows) {
      events.clear()
      val placement = AATKit.createStickyBannerPlacement(network, BannerPlacementSize.Banner320x53)!!
      placement.listener = listener
      placement.impressionListener = recorder
      val view = placement.placementView as ViewGroup
      activity.setContentView(view)
      placement.reload()
      waitUntil { events.size == 2 }
      // Banners give no pause or resume, only haveAd followed by the impression.
      assertEquals(listOf("haveAd", "impression $network $key"), events)
      val bannerClass = if (network == "METABIDDING") com.facebook.ads.AdView::class else com.google.android.gms.ads.AdView::class
      // The first child of the placement view must be the network's own banner view: Meta's for
      // METABIDDING, Google's for the others.
      assertTrue(bannerClass.isInstance(view.getChildAt(0)))
    }
  }

  @Test
  fun noFillAdMobRuleIsFollowedByTheNextRule() {
    // The AdMob rule has the higher priority and a nofill key, and the DFP rule is expected to
    // serve; take(3) ignores callbacks that may follow the show.
    start(rule("Interstitial", "ADMOB", "ca-app-pub-1/nofill", priority = 2) + rule("Interstitial", "DFP", "/1234/full"))
    val placement = fullscreen("Interstitial")
    placement.reload()
    waitUntil { events.isNotEmpty() }
    placement.show()
    assertEquals(listOf("haveAd", "pause", "impression DFP /1234/full"), events.take(3))
  }

  @Test
  fun userAndPlacementTargetingReachTheAdManagerRequest() {
    start(rule("Interstitial", "DFP", "/1234/full"))
    AATKit.setUserTargeting(AATKitUserTargeting(userID = "user-1", keywords = listOf("travel")))
    val placement = fullscreen("Interstitial")
    placement.setTargetingInfo(mapOf("sport" to listOf("ski", "golf")))
    placement.setContentTargetingUrl("https://content.example/page")
    placement.reload()
    waitUntil { events.isNotEmpty() }
    val ad = (placement as FullscreenPlacementAbstract).loadedAd!!
    // The loaded ad keeps its InterstitialAd in a private field, read by reflection to reach the
    // request that was built.
    val interstitial = ad.javaClass.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(ad) as InterstitialAd
    val request = interstitial.adRequest as AdManagerAdRequest
    // Each value set above lands in one request field: keywords, custom targeting, content URL,
    // and the user ID as publisher-provided ID.
    assertEquals(setOf("travel"), request.keywords)
    assertEquals(mapOf("sport" to listOf("ski", "golf")), request.customTargeting)
    assertEquals("https://content.example/page", request.contentUrl)
    assertEquals("user-1", request.publisherProvidedId)
    AATKit.setUserTargeting(null)
  }

  @Test
  @Config(instrumentedPackages = ["com.taltator.addapptr.internal.ad.fullscreens"])
  fun adManagerAppOpenAdIsNotShownFourHoursAfterItLoaded() {
    start(rule("Start", "DFP", "AppOpen:/1234/open"))
    val placement = appOpen("Start")
    placement.reload()
    waitUntil { events.isNotEmpty() }
    // Exactly four hours after loading, the ad counts as too old: show returns false and no
    // further callback comes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4))
    assertFalse(placement.show())
    assertEquals(listOf("haveAd"), events)
  }

  @Test
  fun nativeAdsOfAdMobAndAdManagerLoadAttachAndDetach() {
    val rows = listOf("ADMOB" to "Native:ca-app-pub-1/native", "DFP" to "/1234/native")
    // The cap applies to the placement named ADMOB and allows one impression per 60 s.
    start("FREQCAP;ADMOB:1:60\n" + rows.joinToString("") { rule(it.first, it.first, it.second) })
    for ((network, key) in rows) {
      events.clear()
      val unit = key.removePrefix("Native:")
      val placement = AATKit.createNativeAdPlacement(network)!!
      placement.listener = listener
      placement.impressionListener = recorder
      assertTrue(placement.reload())
      waitUntil { events.isNotEmpty() }
      assertEquals(listOf("haveAd"), events)
      val ad = placement.getNativeAd()!!
      assertEquals(listOf("Google headline $unit", "Google body $unit", "Google call to action $unit"), listOf(ad.title, ad.description, ad.callToAction))
      // The unit is URL-encoded, so ca-app-pub-1/native becomes ca-app-pub-1%2Fnative; the AdMob
      // key's Native: prefix was stripped before.
      assertEquals("https://ads.example/${android.net.Uri.encode(unit)}/image.png", ad.imageUrl)
      assertEquals("https://ads.example/${android.net.Uri.encode(unit)}/icon.png", ad.iconUrl)

      val layout = NativeAdView(activity)
      ad.attachToLayout(layout, null, null, null)
      assertNotNull(layout.nativeAd)
      // The impression is counted when the ad is attached to the layout, not when it loads.
      assertEquals("impression $network $key", events.last())
      // Only the AdMob placement has a cap, and its single impression already reaches it.
      assertEquals(network == "ADMOB", placement.isFrequencyCapReached())
      val debugInfo = { (placement as NativeAdPlacementImplementation).getDebugInfo().adsAttachedToLayout }
      assertEquals(listOf(ad), debugInfo())
      ad.detachFromLayout()
      assertEquals(emptyList<Any>(), debugInfo())
    }
  }

  @Test
  fun nativeRuleWithoutFillGivesNoAd() {
    start(rule("Native", "ADMOB", "Native:ca-app-pub-1/nofill"))
    val placement = AATKit.createNativeAdPlacement("Native")!!
    placement.listener = listener
    placement.reload()
    waitUntil { events.isNotEmpty() }
    assertEquals(listOf("noAd"), events)
    assertNull(placement.getNativeAd())
  }
}
