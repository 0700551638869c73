package com.taltator.addapptr.internal.ad.networkhelpers

/**
 * Display.io's helper, under whose name its SDK's init callbacks are logged (DisplayIoSdkInitListener).
 */
internal object DisplayIoHelper
