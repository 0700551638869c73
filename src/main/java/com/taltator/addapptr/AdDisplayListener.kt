/*
 * Callback pair for pausing before an ad shows and resuming afterwards; the placement argument may
 * be null.
 */
package com.taltator.addapptr

interface AdDisplayListener {
    fun onPauseForAd(placement: Placement?)
    fun onResumeAfterAd(placement: Placement?)
}
