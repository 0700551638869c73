package com.taltator.addapptr

/**
 * Listener of a native placement: it hears when an ad is loaded or none could be, and the pause
 * and resume around a clicked ad.
 */
interface NativePlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
