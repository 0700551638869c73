/*
 * Obtains the device advertising ID once on a background thread and keeps it, with the
 * limit-ad-tracking flag, in this singleton for later reads. init starts an AdvertisingIdReader,
 * which asks Google Play services first and tries a second advertising-ID library, found by
 * reflection, only when those services are unavailable; any ID found is also handed to
 * AdRequestParams. On either path the reader then fetches the app set ID, waiting at most one
 * second. It then posts the listener callback to the looper of the thread that called init, or to
 * the main looper if that thread has none. Until that callback fires, getAdvertisingIdString may
 * return null and isLimitAdTrackingEnabled stays false.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.taltator.addapptr.internal.http.AdRequestParams
import java.io.IOException
import java.util.concurrent.TimeUnit

object AdvertisingIdHelper {
    /**
     * Written only by reader threads and only with a non-null ID, so it stays null until some
     * lookup succeeds, and a later failed lookup keeps the earlier value.
     */
    private var advertisingIdString: String? = null
    /**
     * On the Google path this is set only when a non-null ID came back; on the fallback path it is
     * set from the returned info even when that ID is null.
     */
    var isLimitAdTrackingEnabled: Boolean = false
        private set

    interface AdvertisingIdTaskListener {
        fun onFinishedObtainingAdvertisingId()
    }

    /**
     * Each call starts a new thread and a new lookup, and its listener is called once for that
     * run.
     */
    fun init(context: Context, listener: AdvertisingIdTaskListener) {
        AdvertisingIdReader(context, listener).start()
    }

    /**
     * Returns whatever a reader has stored so far, so a read before the listener fires can give
     * null.
     */
    fun getAdvertisingIdString(): String? {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(
                Log.VERBOSE,
                Logger.formatMessage(AdvertisingIdHelper::class.java, "Returning real advertising ID.")
            )
        }
        return advertisingIdString
    }

    fun getZeroUuid(): String {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.log(Log.VERBOSE, Logger.formatMessage(AdvertisingIdHelper::class.java, "Returning Zero-UUID."))
        }
        return ZERO_UUID
    }

    private const val ZERO_UUID: String = "00000000-0000-0000-0000-000000000000"

    /**
     * All work happens in run(), off the calling thread, because the ID and app set calls block.
     */
    private class AdvertisingIdReader(private val context: Context, private val listener: AdvertisingIdTaskListener) : Thread() {
        /**
         * The constructor runs on the thread that calls init, so myLooper() is that thread's
         * looper; a thread without a looper falls back to the main looper.
         */
        private val handler: Handler =
            Handler(if (Looper.myLooper() != null) Looper.myLooper()!! else Looper.getMainLooper())
        override fun run() {
            // Only SUCCESS takes the Google path; any other status, such as services missing or
            // needing an update, goes to the fallback branch.
            val gaStatus: Int =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            if (gaStatus == ConnectionResult.SUCCESS) {
                try {
                    val info: AdvertisingIdClient.Info =
                        AdvertisingIdClient.getAdvertisingIdInfo(context)
                    // A null ID ends the run early: the flag is not updated and the warning at the
                    // end is skipped, but the app set lookup and the listener still follow.
                    if (info.getId() == null) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(this, "Cannot obtain Google Advertising ID - null was returned!")
                            )
                        }
                        onFinishedObtainingAdvertisingId()
                        return
                    }
                    val id: String? = info.getId()
                    if (id != null) {
                        advertisingIdString = id
                        AdRequestParams.setRealAdvertisingId(id)
                    }
                    isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled()
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Obtained Google Advertising ID."))
                    }
                } catch (t: Throwable) {
                    // Any failure here is only logged; control falls through to the final warning
                    // and the callback.
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log(Log.ERROR, Logger.formatMessage(this, "Error when obtaining Google Advertising ID!"), t)
                    }
                }
            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Google Advertising ID not available"))
                }
                // The class is looked up by name without initializing it, so the calls below run
                // only when that library is on the class path.
                var hmsAvailable: Boolean = true
                try {
                    Class.forName(
                        "com.huawei.hms.ads.identifier.AdvertisingIdClient",
                        false,
                        AdvertisingIdHelper::class.java.getClassLoader()
                    )
                } catch (e: ClassNotFoundException) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Huawei Media Services library not found"))
                    }
                    hmsAvailable = false
                }
                if (hmsAvailable) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.log(
                            Log.VERBOSE,
                            Logger.formatMessage(
                                this,
                                "Found Huawei Media Services library, trying to obtain Huawei Advertising ID"
                            )
                        )
                    }
                    try {
                        val info: com.huawei.hms.ads.identifier.AdvertisingIdClient.Info =
                            com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(
                                context
                            )
                        val id: String? = info.getId()
                        if (id != null) {
                            advertisingIdString = id
                            AdRequestParams.setRealAdvertisingId(id)
                        }
                        isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled()
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Obtained Huawei Advertising ID."))
                        }
                    } catch (ioe: IOException) {
                        // IOException is logged with its message only, while any other throwable
                        // is logged with its stack trace.
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(this, "Huawei Media Services exception: " + ioe.message)
                            )
                        }
                    } catch (t: Throwable) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log(
                                Log.ERROR,
                                Logger.formatMessage(this, "Error when obtaining Huawei Advertising ID"),
                                t
                            )
                        }
                    }
                }
            }
            // Reached by every path except the early return; null here means no run so far has
            // stored an ID.
            if (advertisingIdString == null) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.log(Log.WARN, Logger.formatMessage(this, "Failed to obtain advertising ID."))
                }
            }
            onFinishedObtainingAdvertisingId()
        }

        private fun onFinishedObtainingAdvertisingId() {
            try {
                val client: AppSetIdClient = AppSet.getClient(context)
                val task: Task<AppSetIdInfo> = client.getAppSetIdInfo()
                // Blocks this worker thread for at most one second; a timeout, a failed task or a
                // missing service throws, is only logged, and setAppSetId is then not called.
                val info: AppSetIdInfo = Tasks.await(task, 1, TimeUnit.SECONDS)
                val appSetId: String = info.getId()
                AdRequestParams.setAppSetId(appSetId)
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.log(Log.VERBOSE, Logger.formatMessage(this, "Obtained app set ID."))
                }
            } catch (t: Throwable) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Failed to obtain app set ID"), t)
                }
            }

            // Posted last and outside the try, so the listener fires once per run whatever
            // happened above, on the handler's looper.
            handler.post(Runnable { listener.onFinishedObtainingAdvertisingId() })
        }
    }
}
