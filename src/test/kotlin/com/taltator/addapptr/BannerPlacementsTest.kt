/*
 * Drives the banner placements through the public AATKit API under Robolectric, on top of
 * SdkTest's start, rule, recorder and events. It covers sticky banners with a default image, auto
 * reload and creative history, and multi-size and in-feed placements with size matching, key
 * replacement and collapsible options. It also covers in-feed errors, worker limits, and the
 * banner cache's fill, refill and retry. Time moves only when a test idles the main looper, so
 * each wait is an explicit idle or waitUntil; withSlowEmptyBanners swaps the EMPTY network's
 * banner factory to hold loads open.
 */
package com.taltator.addapptr

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.taltator.addapptr.internal.AdFactory
import com.taltator.addapptr.internal.InfeedBannerPlacementImplementation
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.BannerAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class BannerPlacementsTest : SdkTest() {

  /**
   * The display, have-ad and no-ad callbacks go to recorder by delegation, which is how they reach
   * events.
   */
  private val sticky = object : StickyBannerPlacementListener, AdDisplayListener by recorder, HaveAdListener by recorder, NoAdListener by recorder {}

  /**
   * A rule of a multi-size or in-feed placement: placement size MultipleSizes, its own banner size.
   */
  private fun feedRule(placement: String, key: String, bannerSize: String, priority: Int = 1) =
    "MultipleSizes;EMPTY;$key;$priority;100;$placement;$bannerSize;1;1.0;false;;false;false\n"

  /**
   * Advances the main looper's clock by the given seconds and runs every task that falls due, such
   * as reload timers.
   */
  private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  /**
   * Converts dp to whole pixels by truncation, as a layout's size would be; at density 2.0, 250 dp
   * gives 500.
   */
  private fun pixels(dp: Int) = (dp * activity.resources.displayMetrics.density).toInt()

  @Test
  fun stickyBannerShowsInItsViewReloadsAndKeepsHistory() {
    start(rule("Sticky", "EMPTY", "sticky-key", size = "Banner320x53"))
    val placement = AATKit.createStickyBannerPlacement("Sticky", BannerPlacementSize.Banner320x53)!!
    placement.listener = sticky
    placement.impressionListener = recorder
    placement.enableCreativeHistory(3)
    val view = placement.placementView as ViewGroup
    activity.setContentView(view)
    // Before any ad loads, the default image fills the view as an ImageView.
    placement.setDefaultImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    assertTrue(view.getChildAt(0) is ImageView)

    // Starting auto reload loads at once: the banner replaces the image without any idling, and
    // haveAd and the impression are already recorded.
    placement.startAutoReload(30)
    val banner = view.getChildAt(0)
    assertFalse(banner is ImageView)
    assertEquals(listOf("haveAd", "impression EMPTY sticky-key"), events)
    // The history entry appears only after the looper has run for a while; two seconds are enough
    // here.
    idleFor(2)
    assertEquals("EMPTY", placement.creativeHistory!!.single().networkName)
    // One full 30-second interval later, a second ad has loaded and a new view has replaced the
    // first.
    idleFor(30)
    assertEquals(2, events.count { it == "haveAd" })
    assertTrue(view.getChildAt(0) !== banner)

    // No rule names this placement, so its reload ends in noAd.
    val unserved = AATKit.createStickyBannerPlacement("Unserved", BannerPlacementSize.Banner320x53)!!
    unserved.listener = sticky
    unserved.reload()
    assertEquals("noAd", events.last())
  }

  @Test
  fun multiSizeBannerComesInALayoutOfTheRuleSize() {
    start(feedRule("Multi", "multi-key", "Banner300x250"))
    val placement = AATKit.createMultiSizeBannerPlacement("Multi")!!
    var layout: BannerPlacementLayout? = null
    placement.listener = object : MultiSizeBannerPlacementListener, AdDisplayListener by recorder, NoAdListener by recorder {
      override fun onHaveAdWithBannerView(placement: Placement, bannerView: BannerPlacementLayout) {
        layout = bannerView
      }
    }
    // The EMPTY network answers before reload returns, since layout is already set on the next
    // line.
    assertTrue(placement.reload())
    assertEquals(1, layout!!.childCount)
    // The layout takes its height from the rule's Banner300x250 size, 250 dp.
    assertEquals(pixels(250), layout!!.layoutParams.height)
  }

  @Test
  fun inFeedRequestGetsTheMatchingRulesBannerWithItsKeyReplaced() {
    // Two rules for one placement: the bigger one has priority 2, but the request allows only
    // 320x50, so the small rule must serve.
    start(feedRule("Feed", "small-{slot}", "Banner320x50") + feedRule("Feed", "big-{slot}", "Banner300x250", priority = 2))
    val placement = AATKit.createInfeedBannerPlacement("Feed", null)!!
    placement.impressionListener = recorder
    val request = BannerRequest(null).apply {
      bannerSizes = setOf(BannerSize.Banner320x50)
      networkKeyReplacements = mapOf("{slot}" to "feed")
    }
    var layout: BannerPlacementLayout? = null
    // A null result makes the test fail with the error it came with.
    placement.requestAd(request) { result, error -> layout = result ?: throw AssertionError(error) }
    assertEquals(pixels(320) to pixels(50), layout!!.layoutParams.width to layout!!.layoutParams.height)
    activity.setContentView(layout)
    // The impression comes only once the layout is in the window, with {slot} replaced, so
    // small-{slot} becomes small-feed.
    assertEquals(listOf("impression EMPTY small-feed"), events)
    // A delivered request hears nothing more when cancelled.
    placement.cancel(request)
  }

  @Test
  fun inFeedConfigurationsCollapsibleOptionsReachTheAdMobRequest() {
    start("MultipleSizes;ADMOB;ca-app-pub-1/feed:320x50;1;100;Feed;Banner320x50;1;1.0;false;;false;false\n")
    val configuration = AATKit.createBannerConfiguration().apply { collapsibleBannerOptions = CollapsibleBannerOptions(CollapsibleBannerOptions.CollapsiblePosition.TOP) }
    var layout: BannerPlacementLayout? = null
    AATKit.createInfeedBannerPlacement("Feed", configuration)!!.requestAd(BannerRequest(null)) { result, _ -> layout = result }
    // AdMob answers asynchronously, so the test waits instead of idling once.
    waitUntil { layout != null }
    val request = (layout!!.getChildAt(0) as com.google.android.gms.ads.AdView).adRequest
    // The TOP position arrives in the AdMob adapter's network extras as top under the collapsible
    // key.
    assertEquals("top", request.getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java).getString("collapsible"))
  }

  @Test
  fun inFeedErrorsCarryTheirMessages() {
    start(feedRule("Feed", "key", "Banner300x250"))
    val errors = mutableListOf<String>()
    val listener = BannerRequestCompletionListener { _, error -> errors.add(error!!.message) }
    val feed = AATKit.createInfeedBannerPlacement("Feed", null)!!
    // Only a 300x250 rule exists, so asking for 320x50 fails with the size error.
    feed.requestAd(BannerRequest(null).apply { bannerSizes = setOf(BannerSize.Banner320x50) }, listener)
    val unserved = AATKit.createInfeedBannerPlacement("Unserved", null)!!
    val cancelled = BannerRequest(null)
    unserved.requestAd(cancelled, listener)
    unserved.requestAd(BannerRequest(null), listener)
    // Cancelling the same request twice still yields a single cancellation message.
    unserved.cancel(cancelled)
    unserved.cancel(cancelled)
    // The empty-config error of the other Unserved request comes only when the looper runs, so it
    // follows the cancellation in the list.
    idleFor(10)
    AATKit.onActivityPause(activity)
    // Once the Activity pauses, even a placement with a matching rule refuses with the paused
    // error.
    feed.requestAd(BannerRequest(null), listener)
    assertEquals(
      listOf(
        "No ad configs matching required banner size found.", "Request has been cancelled",
        "Config for placement: Unserved (reporting name:Unserved) is empty", "Activity is paused!"
      ),
      errors
    )
  }

  @Test
  fun inFeedLoadsAtMostItsNumberOfWorkersAtOnce() {
    start(feedRule("Feed", "key", "Banner300x250"))
    // With two workers, at most two loads run at once and the third request waits for a free one.
    val configuration = AATKit.createBannerConfiguration().apply { numberOfWorkers = 2 }
    val placement = AATKit.createInfeedBannerPlacement("Feed", configuration)!!
    val layouts = mutableListOf<BannerPlacementLayout>()
    withSlowEmptyBanners {
      repeat(3) { placement.requestAd(BannerRequest(null)) { layout, _ -> layouts.add(layout!!) } }
      // Before the looper runs no SlowBanner has finished, so exactly two are loading and the
      // placement reports isLoadingNewAd.
      assertEquals(2, SlowBanner.loading)
      assertTrue((placement as InfeedBannerPlacementImplementation).getDebugInfo().isLoadingNewAd)
      // Running the looper finishes the two loads; the third then starts and finishes, every
      // request gets its layout, and the peak stays at two.
      shadowOf(Looper.getMainLooper()).idle()
    }
    assertEquals(3, layouts.size)
    assertEquals(2, SlowBanner.mostLoading)
  }

  @Test
  fun bannerCacheFillsHandsOutAndRefills() {
    start(feedRule("Feed", "key", "Banner300x250"))
    val statuses = mutableListOf<String>()
    val configuration = BannerCacheConfiguration("Feed", 2).apply {
      // A zero minimum delay lets the cache refill as soon as the looper runs.
      setMinimumDelay(0)
      delegate = BannerCache.CacheDelegate { statuses.add("first") }
    }
    val cache = AATKit.createBannerCache(configuration)!!
    cache.cacheStatusDelegate = object : BannerCache.CacheStatusDelegate {
      override fun cacheIsNoLongerEmpty() { statuses.add("filled") }
      override fun cacheIsEmpty() { statuses.add("empty") }
    }
    // Filling happens on the looper: after this idle the cache holds two banners, having reported
    // filled and then the first-banner callback.
    shadowOf(Looper.getMainLooper()).idle()
    assertNotNull(cache.consume())
    assertNotNull(cache.consume())
    // Two consumes empty the cache, and the third returns null; the empty status is reported once.
    assertNull(cache.consume())
    shadowOf(Looper.getMainLooper()).idle()
    // After destroy, consume returns null even though the refill before it had run, and no further
    // status arrives.
    cache.destroy()
    assertNull(cache.consume())
    assertEquals(listOf("filled", "first", "empty", "filled"), statuses)
  }

  @Test
  fun bannerCacheRetriesAFailedLoadAfterItsRetryInterval() {
    start("MultipleSizes;ADMOB;ca-app-pub-1/nofill:320x50;1;100;Feed;Banner320x50;1;1.0;false;;false;false\n")
    AATKit.createBannerCache(BannerCacheConfiguration("Feed", 1).apply { retryInterval = 30 })
    val failures = { ShadowLog.getLogs().count { it.msg.contains("Banner cache Feed got no banner") } }
    // This rule's loads fail, and the first failure is logged soon after start.
    waitUntil { failures() == 1 }
    // At 29 seconds the retry interval of 30 has not passed, so there is no second attempt yet;
    // one more second brings it.
    idleFor(29)
    assertEquals(1, failures())
    idleFor(1)
    waitUntil { failures() == 2 }
  }

  /**
   * Runs the block with Empty banners that answer only once the main looper runs.
   */
  private fun withSlowEmptyBanners(block: () -> Unit) {
    // Reaches AdFactory's private adapters map by reflection; it maps each network and ad type to
    // a function that creates the ad.
    val field = AdFactory::class.java.getDeclaredField("adapters").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val empty = (field.get(AdFactory) as Map<AdNetwork, MutableMap<AdType, () -> Ad>>).getValue(AdNetwork.EMPTY)
    val original = empty.getValue(AdType.BANNER)
    // Every EMPTY banner created inside the block is a SlowBanner.
    empty[AdType.BANNER] = ::SlowBanner
    try {
      block()
    } finally {
      // Restoring in finally keeps later tests on the real EMPTY banner even when the block fails.
      empty[AdType.BANNER] = original
    }
  }

  /**
   * A banner whose load stays open until the looper runs the completion it posted.
   */
  internal class SlowBanner : BannerAd() {
    private var view: View? = null

    override fun getBannerView() = view

    override fun loadInternal(activity: Activity, adId: String, size: BannerSize, collapsibleBannerPosition: CollapsibleBannerOptions.CollapsiblePosition?, waterfallId: String, gpid: String?): Boolean {
      // Counts loads in flight and keeps the peak that the worker test checks.
      mostLoading = maxOf(mostLoading, ++loading)
      // The completion lowers the count, gives the banner a plain View and reports the load.
      handler.post {
        loading--
        view = View(activity)
        notifyListenerThatAdWasLoaded()
      }
      return true
    }

    override fun unloadInternal() {
      view = null
    }

    /**
     * The counters live in the companion, so every SlowBanner shares them.
     */
    companion object {
      var loading = 0
      var mostLoading = 0
    }
  }
}
