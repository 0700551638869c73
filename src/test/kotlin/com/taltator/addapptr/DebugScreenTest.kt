/*
 * Robolectric tests of the debug dialog the SDK opens when the device is shaken. An accelerometer
 * is registered before each test. shakeAndReadDebugScreen pushes one sensor event, runs the main
 * looper and returns the dialog's message text, which the tests search for what they set up
 * through start. One test instead waits until the advertising and app-set IDs reach the request
 * parameters, without starting a rules server.
 */
package com.taltator.addapptr

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.TextView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.taltator.addapptr.internal.PluginVersioningTool
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.http.AdRequestParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class DebugScreenTest : SdkTest() {
  private val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

  @Before
  fun deviceHasAnAccelerometer() {
    // Registered before each test so the SDK has an accelerometer to listen to; without it no
    // sensor event could reach a shake listener.
    shadowOf(sensorManager).addSensor(accelerometer)
  }

  private fun shakeAndReadDebugScreen(): String {
    shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(25f, 9.8f, 25f)).build())
    // Sending the event only calls the listeners; idling the main looper runs what the SDK posts
    // in reply, such as showing the dialog.
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = ShadowDialog.getLatestDialog()
    assertTrue("no debug screen after a shake", dialog?.isShowing == true)
    return dialog.requireViewById<TextView>(R.id.debugDialogMessage).text.toString()
  }

  @Test
  fun shakeShowsVersionWithPluginAppIdAdvertisingIdConsentAndPlacements() {
    PluginVersioningTool.appendPluginInformation(PluginVersioningTool.PluginName.Unity, "3")
    // The FREQCAP entry Interstitial:2:60 means 2 impressions per 60 seconds, expected below as "0
    // of 2 impressions per 60 s" since nothing has been shown yet.
    start("FREQCAP;Interstitial:2:60\n" + rule("Interstitial", "EMPTY", "key")) { it.consent = SimpleConsent(NonIABConsent.OBTAINED) }
    AATKit.createFullscreenPlacement("Interstitial")
    val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).id
    // The SDK reads the ID in the background, so the test waits until it holds the same value;
    // shaking earlier could show the screen before the ID line is filled.
    waitUntil { AdRequestParams.advertisingId == advertisingId }

    val text = shakeAndReadDebugScreen()
    assertTrue(Version.FULL_NAME, Version.FULL_NAME.endsWith("-Plugin:Unity-v.3"))
    for (shown in listOf("AATKit Version: ${Version.FULL_NAME}", "App ID: ${activity.packageName}", "Advertising ID: $advertisingId",
        "Consent type: SimpleConsent", "Used CMP: nonIABConsent=OBTAINED", "Placement Name: Interstitial, type: FullscreenPlacement",
        "Active Frequency Capping: 0 of 2 impressions per 60 s")) {
      assertTrue("$shown missing in $text", shown in text)
    }
  }

  @Test
  fun serverOptionTurnsOnTheShakeTheAppLeftOff() {
    // The app turns the shake off and the server's OPTION line must turn it back on.
    start("OPTION;SHAKEDEBUGFORCE;Yes\n" + rule("Interstitial", "EMPTY", "key")) { it.isUseDebugShake = false }
    assertTrue(shakeAndReadDebugScreen().contains("Live Mode"))
    // Makes sure the OPTION line was not logged as a broken rule line.
    assertTrue(ShadowLog.getLogs().none { it.msg.contains("broken") })
  }

  @Test
  fun advertisingAndAppSetIdsReachRequestParams() {
    AATKit.init(AATKitConfiguration(RuntimeEnvironment.getApplication()))
    val advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).id
    // No assertion follows: the test passes once both values arrive and fails when waitUntil times
    // out.
    waitUntil { AdRequestParams.advertisingId == advertisingId && AdRequestParams.appSetIdValue != null }
  }
}
