/*
 * Tests how the SDK turns consent into network settings. A TCF string and IAB preferences decide a
 * network's consent and the server's stop set, and a late TC string reaches the latest init.
 * VendorConsent asks its delegate, ManagedConsent runs with the Google CMP, and TCStringDecoder is
 * checked directly. IAB values are written to the app's default shared preferences before start,
 * and tcString builds core segments the decoder can read.
 */
package com.taltator.addapptr

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.taltator.addapptr.consent.CMPGoogle
import com.taltator.addapptr.internal.module.TCF2NetworkStopList
import com.taltator.addapptr.internal.tcfdecoder.decoder.TCStringDecoder
import com.tappx.sdk.android.Tappx
import net.pubnative.lite.sdk.HyBid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConsentTest : SdkTest() {

  /** A TCF core segment: version, created and last updated (deciseconds), padded to whole bytes. */
  private fun tcString(lastUpdated: Long, version: Int = 2): String {
    // Milliseconds become deciseconds as 36 binary digits: 1_700_000_000_000 ms gives
    // 17_000_000_000, and any remainder below 100 ms is lost.
    val time = (lastUpdated / 100).toString(2).padStart(36, '0')
    // 6 version bits and two equal 36-bit times make 78 bits, padded with zeros to 80, which is
    // ten whole bytes.
    val bits = (version.toString(2).padStart(6, '0') + time + time).padEnd(80, '0')
    // URL-safe base64 without padding, the encoding TCStringDecoder decodes.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray())
  }

  private fun iabPreferences(vararg values: Pair<String, String>) {
    val context = RuntimeEnvironment.getApplication()
    // packageName plus _preferences is the default shared preferences file, where the IABTCF keys
    // are written.
    val editor = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
    values.forEach { (key, value) -> editor.putString(key, value) }
    // commit writes at once, before the SDK reads the values.
    editor.commit()
  }

  private val managedDelegate = object : ManagedConsent.ManagedConsentDelegate {
    override fun managedConsentCMPFinished(state: ManagedConsent.ManagedConsentState) { events.add("finished $state") }
    override fun managedConsentCMPFailedToLoad(managedConsent: ManagedConsent, error: String) { events.add("failedToLoad") }
    override fun managedConsentCMPFailedToShow(managedConsent: ManagedConsent, error: String) { events.add("failedToShow") }
    override fun managedConsentNeedsUserInterface(managedConsent: ManagedConsent) { events.add("needsUI") }
  }

  @Test
  fun tcfStringDecidesANetworksConsentAndTheStopList() {
    val tc = tcString(System.currentTimeMillis())
    // Purpose 1 granted; of the vendors only Tappx (628) has consent, not Google (755).
    iabPreferences("IABTCF_TCString" to tc, "IABTCF_PurposeConsents" to "1111111111",
      "IABTCF_VendorConsents" to "0".repeat(627) + "1" + "0".repeat(200))
    // The server's stop set lists ADMOB and TAPPX, and only a network in the set that lacks vendor
    // consent is skipped.
    start(rule("Interstitial", "EMPTY", "key") + "STOPSET;ADMOB,TAPPX\n") { it.consent = SimpleConsent(NonIABConsent.OBTAINED) }

    // The TC string reaches Tappx asynchronously, hence the wait.
    waitUntil { Tappx.getPrivacyManager(activity).gdprConsent == tc }
    assertEquals(true, Tappx.getPrivacyManager(activity).personalInfoConsent)
    assertTrue(TCF2NetworkStopList.shouldSkipNetwork(AdNetwork.ADMOB))
    assertFalse(TCF2NetworkStopList.shouldSkipNetwork(AdNetwork.TAPPX))
    // Without consent too, but not in the server's stop set.
    assertFalse(TCF2NetworkStopList.shouldSkipNetwork(AdNetwork.INMOBI))
    // The STOPSET line is understood and is not logged as a broken rule.
    assertTrue(ShadowLog.getLogs().none { it.msg.contains("Skipping broken rule") })
  }

  @Test
  fun aLaterTcfStringReachesTheConsentOfTheLatestInit() {
    // Purpose 1 granted and Tappx (628) has consent, but no TC string yet.
    iabPreferences("IABTCF_PurposeConsents" to "1111111111", "IABTCF_VendorConsents" to "0".repeat(627) + "1")
    // Without a consent no TC string listener is left; each init then hands over a new consent.
    start(rule("Interstitial", "EMPTY", "key"))
    repeat(2) { AATKit.init(AATKitConfiguration(activity.application).apply { consent = SimpleConsent(NonIABConsent.OBTAINED) }) }
    val tc = tcString(System.currentTimeMillis())
    iabPreferences("IABTCF_TCString" to tc)
    // The TC string written after both inits must still reach Tappx.
    waitUntil { Tappx.getPrivacyManager(activity).gdprConsent == tc }
  }

  @Test
  fun vendorConsentAsksItsDelegateForEachNetwork() {
    // CopyOnWriteArrayList lets the delegate add while waitUntil reads.
    val asked = CopyOnWriteArrayList<AdNetwork>()
    val delegate = object : VendorConsent.VendorConsentDelegate {
      // Every network is answered WITHHELD, while the SDK's own consent is OBTAINED.
      override fun getConsentForNetwork(network: AdNetwork) = NonIABConsent.WITHHELD.also { asked.add(network) }
      override val consentForAddapptr: NonIABConsent? = NonIABConsent.OBTAINED
    }
    start(rule("Interstitial", "EMPTY", "key")) { it.consent = VendorConsent(delegate) }

    // Waits until PubNative has been asked and HyBid's consent flag is false, matching the
    // withheld answer.
    waitUntil { AdNetwork.PUBNATIVE in asked && HyBid.getUserDataManager()?.isConsentGranted == false }
    assertTrue(AdNetwork.APPLOVIN in asked)
  }

  @Test
  fun managedConsentWithGoogleCmpReachesItsDelegateAndRefetchesRules() {
    // All ten purposes are denied and no vendor has consent; the run below ends in WITHHELD.
    iabPreferences("IABTCF_PurposeConsents" to "0000000000", "IABTCF_VendorConsents" to "0000")
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    val cmp = CMPGoogle(host)
    // The UMP stand-in updates, loads its form and asks for UI before any delegate is set.
    shadowOf(Looper.getMainLooper()).idle()
    val consent = ManagedConsent(cmp, host, managedDelegate)
    // The delegate hears needsUI as soon as ManagedConsent is created.
    assertEquals(listOf("needsUI"), events)

    start(rule("Interstitial", "EMPTY", "key") + "CONSENTUI;true\n") { it.consent = consent }
    // With CONSENTUI;true in the rules, start asks for UI a second time.
    assertEquals(listOf("needsUI", "needsUI"), events)
    val requests = server.rulesRequests
    consent.showIfNeeded(activity)
    // Showing ends in WITHHELD and in a new rules download.
    waitUntil { "finished WITHHELD" in events && server.rulesRequests > requests }
    assertEquals(listOf("needsUI", "needsUI", "finished WITHHELD"), events)
  }

  @Test
  fun serverSideControlShowsNothingWhenTheServerDoesNotAskForConsent() {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    val consent = ManagedConsent(CMPGoogle(host), host, managedDelegate)
    // These rules have no CONSENTUI line.
    start(rule("Interstitial", "EMPTY", "key")) { it.consent = consent }
    events.clear()
    consent.showIfNeeded(activity)
    shadowOf(Looper.getMainLooper()).idle()
    // Neither needsUI nor any result arrives, so showIfNeeded showed nothing.
    assertEquals(emptyList<String>(), events)
  }

  @Test
  fun decoderReadsLastUpdatedAndRejectsWhatIsNoTcfV2String() {
    val lastUpdated = 1_700_000_000_000L
    // The segment after the dot is ignored, and 1_700_000_000_000 is a multiple of 100, so it
    // survives the decisecond round trip exactly.
    assertEquals(lastUpdated, TCStringDecoder.getLastUpdated(tcString(lastUpdated) + ".YAAAAAAAAAA")?.time)
    // A string that is no TCF v2 core segment yields null.
    assertNull(TCStringDecoder.getLastUpdated("not a consent string!"))
    // A version of 1 fails the version check.
    assertNull(TCStringDecoder.getLastUpdated(tcString(lastUpdated, version = 1)))
  }
}
