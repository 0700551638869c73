package com.taltator.addapptr

/**
 * Listener of a fullscreen placement: it hears when an ad is loaded or none could be, and the
 * pause and resume around a shown ad.
 */
interface FullscreenPlacementListener : AdDisplayListener, HaveAdListener, NoAdListener
