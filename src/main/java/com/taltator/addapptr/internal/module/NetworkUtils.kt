/*
 * Reports the device's current connectivity through a ConnectivityManager that init caches once,
 * so init must run before either query. If it has not, isNetworkAvailable throws from the lateinit
 * field, while getNetworkType catches that exception and returns null. isNetworkAvailable checks
 * the capabilities of the active network and counts only Wi-Fi, cellular or Ethernet as available.
 * getNetworkType reads the legacy active NetworkInfo instead and turns its type, plus the subtype
 * for mobile, into a readable label. It returns null when there is no active network, when the
 * type is anything else, or when a call throws.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.util.Log

/**
 * Silences warnings for the deprecated NetworkInfo API and the TYPE_ constants that getNetworkType
 * relies on.
 */
@Suppress("deprecation")
object NetworkUtils {

    /**
     * Set only by init; both queries read it without a check.
     */
    private lateinit var connectivityManager: ConnectivityManager

    fun init(context: Context) {
        connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    fun isNetworkAvailable(): Boolean {
        // With no default network the answer is false, before any capabilities are looked up.
        val activeNetwork = connectivityManager.activeNetwork ?: return false
        // A null capabilities result, or a network with none of the three transports below (for
        // example Bluetooth only), falls through to the final false.
        connectivityManager.getNetworkCapabilities(activeNetwork)?.let { networkCapabilities ->
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return true
            }
        }
        return false
    }

    fun getNetworkType(): String? {
        try {
            val info = connectivityManager.activeNetworkInfo
            if (info != null) {
                when (info.type) {
                    ConnectivityManager.TYPE_WIFI -> {
                        return "WiFi"
                    }
                    ConnectivityManager.TYPE_MOBILE -> {
                        // The mobile subtype picks the label, so an LTE connection yields "4G" and
                        // NR yields "5G".
                        return when (info.subtype) {
                            TelephonyManager.NETWORK_TYPE_1xRTT -> "3G (1xRTT)"
                            TelephonyManager.NETWORK_TYPE_CDMA -> "3G (CDMA)"
                            TelephonyManager.NETWORK_TYPE_EDGE -> "2.75G (EDGE)"
                            TelephonyManager.NETWORK_TYPE_EVDO_0 -> "3G (CDMA EV-DO Rev. 0)"
                            TelephonyManager.NETWORK_TYPE_EVDO_A -> "3G (CDMA EV-DO Rev. A)"
                            TelephonyManager.NETWORK_TYPE_EVDO_B -> "3G (CDMA EV-DO Rev. B)"
                            TelephonyManager.NETWORK_TYPE_GPRS -> "2.5G (GPRS)"
                            TelephonyManager.NETWORK_TYPE_EHRPD -> "3G (eHRPD)"
                            TelephonyManager.NETWORK_TYPE_HSPA -> "3G (HSPA)"
                            TelephonyManager.NETWORK_TYPE_HSDPA -> "3.5G (HSDPA)"
                            TelephonyManager.NETWORK_TYPE_HSPAP -> "3G (HSPA+)"
                            TelephonyManager.NETWORK_TYPE_HSUPA -> "3.5G (HSUPA)"
                            TelephonyManager.NETWORK_TYPE_IDEN -> "3G (IDEN)"
                            TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
                            TelephonyManager.NETWORK_TYPE_UMTS -> "3G (UMTS)"
                            TelephonyManager.NETWORK_TYPE_GSM -> "2G"
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
                            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                            TelephonyManager.NETWORK_TYPE_NR -> "5G"
                            // An unknown subtype and any subtype not listed both give the same
                            // generic label.
                            TelephonyManager.NETWORK_TYPE_UNKNOWN -> "mobile data"
                            else -> "mobile data"
                        }
                    }
                    ConnectivityManager.TYPE_ETHERNET -> return "Ethernet"
                    else -> return null
                }
            }
            return null
        } catch (e: Exception) {
            // The error is logged only when the error level is enabled, and the method still
            // returns null either way.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.log(
                    Log.ERROR,
                    Logger.formatMessage(NetworkUtils::class.java, "Exception when trying to get network type"),
                    e
                )
            }
            return null
        }
    }
}
