package com.taltator.addapptr

/**
 * The placement here is non-null, unlike in the display and impression callbacks.
 */
interface HaveAdListener {
    /**
     * Called when placement has ad
     */
    fun onHaveAd(placement: Placement)
}
