/*
 * Which parts the debug screen (opened by shaking the device) shows; every part is shown unless
 * switched off here.
 */
package com.taltator.addapptr

/**
 * Chooses the parts of the debug screen. The SDK version, the placements and the Android version
 * are always shown.
 */
class AATKitDebugScreenConfiguration {
  /** Show the bundle id the SDK reports under. */
  var showBundleId = true

  /** Show whether a test bundle, a test account or live mode is used. */
  var showTestMode = true

  /** Show the device's advertising id. */
  var showAdvertisingId = true

  /** Show whether the device is a phone or a tablet. */
  var showDeviceType = true

  /** List the networks whose SDKs are in the app. */
  var showAvailableNetworks = true

  /** List the networks disabled from code. */
  var showDisabledNetworks = true

  /** List the networks whose SDKs are missing. */
  var showRemovedNetworkSDKs = true

  /** List the networks this device does not support. */
  var showUnsupportedNetworks = true

  /** List other SDKs the SDK found. */
  var showExtraSDKs = true

  /** Show the consent in use. */
  var showConsent = true
}
