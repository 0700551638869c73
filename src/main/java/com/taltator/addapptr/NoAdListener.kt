package com.taltator.addapptr

/**
 * If your listener implements this, you will be notified every time
 * the ad network didn't return any ad for the given placement.
 */
interface NoAdListener {
    /**
     * Called when an ad request for a given placement returns with no ad
     * @param placement that resulted in an empty response
     */
    fun onNoAd(placement: Placement)
}
