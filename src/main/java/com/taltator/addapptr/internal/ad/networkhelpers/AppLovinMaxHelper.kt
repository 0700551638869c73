/*
 * Keeps a shared registry of claimed ad unit ids: each id can be claimed once until it is
 * released, and both calls lock on the object.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.util.Log
import com.taltator.addapptr.internal.module.Logger

internal object AppLovinMaxHelper {

    private val unitsIdInUse = mutableListOf<String>()

    @Synchronized
    fun addUnitIdInUse(unitId: String): Boolean {
        // A duplicate returns false and leaves the list unchanged.
        return if (unitsIdInUse.contains(unitId)) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AppLovinMaxHelper::class.java, "AppLovinMax already used the same adUnitId.")
            }
            false
        } else {
            unitsIdInUse.add(unitId)
            true
        }
    }

    @Synchronized
    fun removeUnitIdInUse(unitId: String) {
        // Releasing an id that was never claimed does nothing.
        unitsIdInUse.remove(unitId)
    }
}
