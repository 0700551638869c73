/*
 * Extracts a Unity placement id from a key of the form gameId or gameId:placementId and
 * initializes Unity Ads once per process with that game id. It also keeps a reservation list of
 * placement ids. The game id and the list are shared state guarded by the object's lock. A key
 * with a game id different from the first one is rejected for the life of the process.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.app.Activity
import android.util.Log
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger.formatMessage
import com.taltator.addapptr.internal.module.Logger.isLoggable
import com.taltator.addapptr.internal.module.Logger.log
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData

internal object UnityHelper {
    /**
     * Game id passed to UnityAds.initialize. It is set once and never cleared.
     */
    private var gameIdInUse: String? = null
    private val placementsIdInUse = mutableListOf<String>()

    /**
     * split always returns at least one element, so with no colon the whole key is the game id. G
     * gives game id G and a null placement id; G:P:Q gives P and ignores Q.
     */
    @Synchronized
    fun initAndExtractPlacementId(adId: String, activity: Activity): ActionResult<String?> {
        val adIdArray = adId.split(":".toRegex())
        val newGameId = adIdArray[0]
        val placementId = if (adIdArray.size > 1) adIdArray[1] else null

        if (gameIdInUse != null && gameIdInUse != newGameId) {
            if (isLoggable(Log.WARN)) {
                log(
                    Log.WARN,
                    formatMessage(UnityHelper::class.java, "Unity already initialized with different gameId. Check your network key configuration.")
                )
            }
            return ActionResult.Error("Unity already initialized with different gameId.")
        } else if (gameIdInUse == null) {
            gameIdInUse = newGameId
            // The non-behavioral flag is written only on this first initialization, so this helper
            // never re-sends a later change of the child-directed status.
            UnityAds.initialize(activity, newGameId)
            val metaData = MetaData(activity)
            metaData.set("user.nonbehavioral", ChildNetworkStopList.isChildDirected)
            metaData.commit()
        }
        // Success can carry null when the key had no placement part.
        return ActionResult.Success(placementId)
    }

    /**
     * A duplicate placement id fails until removePlacementIdInUse releases it. Success carries
     * true.
     */
    @Synchronized
    fun addPlacementIdInUse(placementId: String): ActionResult<Boolean> = if (placementsIdInUse.contains(placementId)) {
        if (isLoggable(Log.WARN)) {
            log(Log.WARN, formatMessage(UnityHelper::class.java, "Unity already used the same placementId."))
        }
        ActionResult.Error("Unity already used the same placementId.")
    } else {
        placementsIdInUse.add(placementId)
        ActionResult.Success(true)
    }

    @Synchronized
    fun removePlacementIdInUse(placementId: String) {
        placementsIdInUse.remove(placementId)
    }
}
