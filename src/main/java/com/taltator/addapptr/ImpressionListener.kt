/*
 * Callback for a counted impression on a placement; both arguments are nullable.
 */
package com.taltator.addapptr

interface ImpressionListener {
    fun didCountImpression(placement: Placement?, impression: AATKitImpression?)
}
