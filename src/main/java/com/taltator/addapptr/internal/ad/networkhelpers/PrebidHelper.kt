/*
 * Configures the Prebid Mobile SDK from a pipe-separated key-value string and returns the ad unit
 * to request. initAndExtractAdUnit checks once whether the Prebid classes can be loaded and caches
 * the answer in hasPrebidLibrary. It then parses the string with parseExtraInfo and writes the
 * account, timeout, host and COPPA flag into the SDK's global settings. A missing library, a parse
 * error or any exception during setup yields null.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import com.taltator.addapptr.internal.module.ActionResult
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.Logger
import org.prebid.mobile.Host
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams

internal object PrebidHelper {
    /**
     * Null means not yet checked; it is set on the first call with non-empty extraInfo and reused
     * on later calls.
     */
    private var hasPrebidLibrary: Boolean? = null

    enum class PrebidRequestStatus {
        IDLE, REQUESTED, RESPONDED, TIMEOUT
    }

    data class ParsedExtraInfo(
        val prebidHostUrl: String,
        val prebidAccount: String,
        val prebidAdUnit: String
    )

    fun initAndExtractAdUnit(context: Context, extraInfo: String?): String? {
        extraInfo ?: return null
        if (extraInfo.isEmpty()) return null
        if (hasPrebidLibrary == null) {
            hasPrebidLibrary = try {
                // Passing false loads the class without running its static initializers, so the
                // check only tests that the class is present.
                Class.forName(
                    "org.prebid.mobile.PrebidMobile",
                    false,
                    PrebidHelper::class.java.classLoader
                )
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }
        if (hasPrebidLibrary != true) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this::class.java, "Prebid library not available")
            }
            return null
        }

        return try {
            val parsedInfo = when (val parseResult = parseExtraInfo(extraInfo)) {
                is ActionResult.Error -> {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(
                            this::class.java,
                            "Failed to initialize Prebid library: ${parseResult.message}"
                        )
                    }
                    return null
                }
                is ActionResult.Success -> parseResult.value
            }

            PrebidMobile.setApplicationContext(context)
            PrebidMobile.setPrebidServerAccountId(parsedInfo.prebidAccount)
            PrebidMobile.setTimeoutMillis(3000)
            // Only the exact strings "appnexus" and "rubicon" select built-in hosts; any other
            // value is written into the shared Host.CUSTOM and used as the server URL.
            when (parsedInfo.prebidHostUrl) {
                "appnexus" -> PrebidMobile.setPrebidServerHost(Host.APPNEXUS)
                "rubicon" -> PrebidMobile.setPrebidServerHost(Host.RUBICON)
                else -> {
                    Host.CUSTOM.hostUrl = parsedInfo.prebidHostUrl
                    PrebidMobile.setPrebidServerHost(Host.CUSTOM)
                }
            }

            // The COPPA flag is read once, at init time, so later changes to ChildNetworkStopList
            // are not applied here.
            TargetingParams.setSubjectToCOPPA(ChildNetworkStopList.isChildDirected)

            parsedInfo.prebidAdUnit
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this::class.java, "Failed to initialize Prebid library", e)
            }
            null
        }
    }

    /**
     * For "prebidHost=rubicon|prebidAccount=12|prebidAdUnit=top", the map has three entries. An
     * entry without "=" makes pair[1] throw, which returns Error. For "a=b=c" only "b" is kept,
     * and with duplicate keys the last one wins.
     */
    fun parseExtraInfo(extraInfo: String): ActionResult<ParsedExtraInfo> {
        val map = try {
            extraInfo
                .split("|")
                .associate { it.split("=").let { pair -> pair[0] to pair[1] } }
        } catch (e: Exception) {
            return ActionResult.Error("Failed to parse extraInfo string as key-value pairs")
        }
        // Keys are checked in this order, and the first missing key sets the error message;
        // unknown keys are ignored.
        val prebidHost = map["prebidHost"]
            ?: return ActionResult.Error("Value for prebidHost not found")
        val prebidAccount = map["prebidAccount"]
            ?: return ActionResult.Error("Value for prebidAccount not found")
        val prebidAdUnit = map["prebidAdUnit"]
            ?: return ActionResult.Error("Value for prebidAdUnit not found")

        return ActionResult.Success(
            ParsedExtraInfo(
                prebidHostUrl = prebidHost,
                prebidAccount = prebidAccount,
                prebidAdUnit = prebidAdUnit
            )
        )
    }
}
