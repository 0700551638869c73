package com.taltator.addapptr.internal

/**
 * The SDK's version: NAME is sent to servers, FULL_NAME is shown to people. Plugins append their
 * own part (PluginVersioningTool).
 */
object Version {
  @JvmField
  var NAME = "3.0.0"

  @JvmField
  var FULL_NAME = "AATKit-Android-3.0.0"
}
