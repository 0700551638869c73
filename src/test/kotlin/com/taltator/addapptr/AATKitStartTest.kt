/*
 * Starts the SDK with a configuration that holds a consent and checks that the ad controller keeps
 * that very consent. It then checks that the controller holds the Activity passed to
 * onActivityResume and drops it again on onActivityPause.
 */
package com.taltator.addapptr

import android.app.Activity

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AATKitStartTest {

  @Test
  fun initKeepsConfigurationAndResumedActivity() {
    val configuration = AATKitConfiguration(RuntimeEnvironment.getApplication())
    val consent = SimpleConsentStandIn()
    configuration.consent = consent
    AATKit.init(configuration)

    val controller = AATKit.getAdController()!!
    assertSame(consent, controller.configuration.consent)

    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    AATKit.onActivityResume(activity)
    assertSame(activity, controller.activity)
    AATKit.onActivityPause(activity)
    assertNull(controller.activity)
  }

  /**
   * Implements Consent with nothing of its own; the test compares identity only.
   */
  private class SimpleConsentStandIn : Consent
}
