package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AATKitUserTargeting

/**
 * Holds the user targeting the app set through the SDK, for every ad request to read.
 */
internal object GlobalTargetingInformation {
  @Volatile
  private var userTargeting = AATKitUserTargeting()

  fun getUserTargeting(): AATKitUserTargeting = userTargeting

  fun setUserTargeting(userTargeting: AATKitUserTargeting?) {
    this.userTargeting = userTargeting ?: AATKitUserTargeting()
  }
}
