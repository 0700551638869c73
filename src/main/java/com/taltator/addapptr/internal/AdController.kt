/*
 * Holds what the SDK runs on once initialised: the configuration and the resumed Activity.
 */
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AATKitConfiguration

internal class AdController(val configuration: AATKitConfiguration) {

  /**
   * The Activity the app last resumed through the SDK; null while it is paused.
   */
  var activity: Activity? = null
    private set

  fun onActivityResume(activity: Activity) {
    this.activity = activity
  }

  fun onActivityPause(activity: Activity) {
    if (this.activity === activity) {
      this.activity = null
    }
  }
}
