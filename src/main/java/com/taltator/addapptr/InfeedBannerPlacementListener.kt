package com.taltator.addapptr

/**
 * Listener of an in-feed banner placement: it hears the pause and resume around a clicked banner.
 * Loaded banners come to each request's [BannerRequestCompletionListener].
 */
interface InfeedBannerPlacementListener : AdDisplayListener
