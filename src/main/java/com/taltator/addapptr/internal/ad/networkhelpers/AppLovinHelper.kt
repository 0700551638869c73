/*
 * Tracks AppLovin zone ids currently in use so one zone is not claimed twice; callers claim with
 * addZoneIdInUse and release with removeZoneIdInUse, both synchronized on this object.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import com.taltator.addapptr.internal.module.Logger

object AppLovinHelper {
    private val zonesIdInUse: MutableList<String> = mutableListOf()

    @Synchronized
    fun addZoneIdInUse(zoneId: String): Boolean =
        if (zonesIdInUse.contains(zoneId)) {
            if (Logger.isLoggable(Logger.WARNING)) {
                Logger.log(Logger.WARNING, Logger.formatMessage(AppLovinHelper::class.java, "AppLovin already used the same zoneId."))
            }
            false
        } else {
            zonesIdInUse.add(zoneId)
            true
        }

    @Synchronized
    fun removeZoneIdInUse(zoneId: String) {
        zonesIdInUse.remove(zoneId)
    }
}
