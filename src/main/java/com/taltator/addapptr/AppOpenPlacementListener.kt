package com.taltator.addapptr

/**
 * Listener of an app-open placement: it hears when an ad is loaded or none could be, and the
 * pause and resume around a shown ad.
 */
interface AppOpenPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
