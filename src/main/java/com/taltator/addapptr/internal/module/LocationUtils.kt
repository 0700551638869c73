/*
 * The device location networks may be given: only when the app allows geo location in its
 * configuration, the consent allows location use, and the app holds a location permission.
 */
package com.taltator.addapptr.internal.module

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.internal.ConsentHelper

internal object LocationUtils {

    /**
     * True when the configuration's isUseGeoLocation is on and the consent allows location use.
     */
    fun isGeoTrackingEnabled(): Boolean =
        AATKit.getAdController()?.configuration?.isUseGeoLocation == true && ConsentHelper.addApptrHasConsentForLocation()

    /**
     * The most recent last known location of the enabled providers, or null when geo tracking is
     * off, no location permission is granted or no provider knows one.
     */
    fun getLocation(): Location? {
        if (!isGeoTrackingEnabled()) return null
        val context = AATKit.getAdController()?.configuration?.application ?: return null
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            Logger.e(this, "Reading the location failed", e)
            null
        }
    }
}
