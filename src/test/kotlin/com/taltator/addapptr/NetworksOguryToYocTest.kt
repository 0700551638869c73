/*
 * A Robolectric test that loads each row's ad through a placement of its kind, named network-kind,
 * and checks that the first event is that row's impression. Only the impression listener is set,
 * so events holds nothing else and loading is awaited by polling hasAd.
 */
package com.taltator.addapptr

import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Every (network, kind) pair of Ogury, PubNative, Equativ, Teads, Unity, Vungle and YOC, loaded
 * through the SDK from its stand-in and seen by the impression listener.
 */
@RunWith(RobolectricTestRunner::class)
class NetworksOguryToYocTest : SdkTest() {

  private val rows = listOf(
    Triple("OGURY", AdType.FULLSCREEN, "start:unit"),
    Triple("OGURY", AdType.BANNER, "start:banner"),
    Triple("PUBNATIVE", AdType.FULLSCREEN, "token:zone"),
    Triple("PUBNATIVE", AdType.BANNER, "token:banner"),
    Triple("PUBNATIVE", AdType.NATIVE, "token:zone"),
    Triple("SMARTAD", AdType.FULLSCREEN, "a:b:1:2:3"),
    Triple("SMARTAD", AdType.BANNER, "a:b:7:8:9"),
    Triple("SMARTAD", AdType.NATIVE, "a:b:1:2:3"),
    Triple("SMARTADSERVERDIRECT", AdType.FULLSCREEN, "a:b:4:5:6"),
    Triple("TEADS", AdType.BANNER, "123"),
    Triple("UNITY", AdType.FULLSCREEN, "game:video"),
    Triple("UNITY", AdType.BANNER, "game:banner"),
    Triple("VUNGLE2", AdType.FULLSCREEN, "app:video"),
    Triple("VUNGLE2", AdType.BANNER, "app:banner"),
    Triple("YOC", AdType.FULLSCREEN, "a:b:visx"),
    Triple("YOC", AdType.BANNER, "a:b:visx-banner")
  )

  @Test
  fun everyNetworkAndKindLoadsAndCountsItsImpression() {
    // Rows that share a key, such as SMARTAD fullscreen and native, still get separate rules
    // because the placement name includes the kind.
    start(rows.joinToString("") { (network, type, key) ->
      rule("$network-$type", network, key, size = if (type == AdType.BANNER) "Banner320x53" else "")
    })
    for ((network, type, key) in rows) {
      val name = "$network-$type"
      events.clear()
      if (type == AdType.BANNER) {
        val placement = AATKit.createStickyBannerPlacement(name, BannerPlacementSize.Banner320x53)!!
        placement.impressionListener = recorder
        // Banners go on screen and are reloaded without waiting for an ad; the impression wait
        // below covers them.
        activity.setContentView(placement.placementView)
        placement.reload()
      } else if (type == AdType.NATIVE) {
        val placement = AATKit.createNativeAdPlacement(name)!!
        placement.impressionListener = recorder
        placement.reload()
        waitUntil { placement.hasAd() }
        placement.getNativeAd()!!.attachToLayout(FrameLayout(activity), null, null, null)
      } else {
        val placement = AATKit.createFullscreenPlacement(name)!!
        placement.impressionListener = recorder
        placement.reload()
        waitUntil { placement.hasAd() }
        assertTrue(name, placement.show())
      }
      waitUntil { events.isNotEmpty() }
      assertEquals(name, "impression $network $key", events.first())
    }
  }
}
