/*
 * Builds the content of a bottom-sheet debug dialog from one AATKitDebugInfo snapshot, choosing
 * which parts to show from optional configuration flags. The section builders (home, libraries,
 * consent, placements) each return a fresh StringBuilder of markup that uses "<br>" for line
 * breaks and raw tab and newline characters for indentation. createHtmlFromText then turns that
 * text into a Spanned, and setHtmlText puts it into a TextView. The two list builders instead
 * return item models for placement lists and per-placement history. No state is kept beyond the
 * constructor values, so the builders can be called in any order and any number of times.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.ItemModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.PlacementDebugInfoViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

/**
 * When configuration is null, every flag-gated section is left out, except the home section when
 * ignoreConfig is true.
 */
open class AATKitDebugShakeBaseDialog(
    context: Context,
    val configuration: AATKitDebugScreenConfiguration?,
    val debugInfoObject: AATKitDebugInfo
) : BottomSheetDialog(context, R.style.AATKitAppBottomSheetDialogTheme) {

    /**
     * Making the text selectable lets the user copy the debug values.
     */
    protected fun TextView.setHtmlText(debugInfo: StringBuilder) {
        text = createHtmlFromText(debugInfo)
        setTextIsSelectable(true)
    }

    /**
     * The replacements run on the whole wrapped string, newlines first and then tabs, so "\ta\nb"
     * becomes four non-breaking spaces, "a<br>b". Tabs therefore survive as visible indentation,
     * which plain HTML whitespace collapsing would otherwise drop. No image getter or tag handler
     * is supplied.
     */
    protected fun createHtmlFromText(text: StringBuilder): Spanned {
        return Html.fromHtml(
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><body>$text</body></html>"
                .replace("\n", "<br>")
                .replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;"),
            Html.FROM_HTML_MODE_COMPACT,
            null,
            null
        )
    }

    /**
     * With ignoreConfig set to true, all home fields are shown whatever the flags say, even when
     * configuration is null. The device-type line is the only one without a trailing "<br>".
     */
    protected fun createHomeHtmlInfoObject(ignoreConfig: Boolean = false): StringBuilder {
        val debugInfo = StringBuilder()
        debugInfo.append("<b>AATKit Version: </b>").append(Version.FULL_NAME)
            .append("<br><b>Android Version: </b>")
        debugInfo.append(Build.VERSION.SDK_INT).append("<br>")
        if (ignoreConfig || configuration?.showBundleId == true) {
            debugInfo.append("<b>App ID: </b>").append(AdRequestParams.appID).append("<br>")
        }
        if (ignoreConfig || configuration?.showTestMode == true) {
            // A test bundle takes precedence over a test ID. With no bundle, a null or zero testId
            // is shown as "Live Mode".
            if (debugInfoObject.testBundleId != null) {
                debugInfo.append("<b>Using test bundle: </b>")
                    .append(debugInfoObject.testBundleId)
                    .append("<br>")
            } else {
                val testId = debugInfoObject.testId
                if (testId != null && testId != 0) {
                    debugInfo.append("<b>Using test ID: </b>").append(testId)
                        .append("<br>")
                } else {
                    debugInfo.append("<b>Live Mode</b><br>")
                }
            }
        }
        if (ignoreConfig || configuration?.showAdvertisingId == true) {
            debugInfo.append("<b>Advertising ID: </b>")
                .append(debugInfoObject.advertisingId ?: "Unavailable").append("<br>")
        }
        if (ignoreConfig || configuration?.showDeviceType == true) {
            debugInfo.append("<b>Device type: </b>")
                .append(debugInfoObject.deviceType)
        }
        return debugInfo
    }

    /**
     * A section appears only when its flag is true and its list is non-empty, so a null
     * configuration gives an empty builder. Every section after the first starts with "<br>" to
     * add a blank separator line, so it opens with a blank line even when the sections above it
     * are absent.
     */
    protected fun createLibrariesHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        if (configuration?.showAvailableNetworks == true && debugInfoObject.availableAdNetworks.isNotEmpty()) {
            debugInfo.append("<b>Available networks:</b><br>")
            for (adNetwork in debugInfoObject.availableAdNetworks) {
                debugInfo.append(adNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showDisabledNetworks == true && debugInfoObject.disabledAdNetworks.isNotEmpty()) {
            debugInfo.append("<br><b>Networks disabled from code:</b><br>")
            for (adNetwork in debugInfoObject.disabledAdNetworks) {
                debugInfo.append(adNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showRemovedNetworkSDKs == true && debugInfoObject.removedAdNetworks.isNotEmpty()) {
            debugInfo.append("<br><b>Networks with removed SDKs:</b><br>")
            for (adNetwork in debugInfoObject.removedAdNetworks) {
                debugInfo.append(adNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showUnsupportedNetworks == true && debugInfoObject.unsupportedAdNetworks.isNotEmpty()) {
            debugInfo.append("<br><b>Networks not supported on this device:</b><br>")
            for (adNetwork in debugInfoObject.unsupportedAdNetworks) {
                debugInfo.append(adNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showExtraSDKs == true && debugInfoObject.extraSDKs.isNotEmpty()) {
            debugInfo.append("<br><b>Extra SDKs:</b><br>")
            for (sdk in debugInfoObject.extraSDKs) {
                debugInfo.append(sdk).append("<br>")
            }
        }
        return debugInfo
    }

    /**
     * Null consent values are printed as the literal text "null" rather than being left out.
     */
    protected fun createConsentHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        if (configuration?.showConsent == true) {
            debugInfo.append("<b>Consent type: </b>")
                .append(debugInfoObject.consentType ?: "null")
                .append("<br><b>Used CMP: </b>")
                .append(debugInfoObject.usedConsent ?: "null")
                .append("<br><b>Consent string version: </b>")
                .append(debugInfoObject.consentStringVersion ?: "null")
                .append("<br>")
        }
        return debugInfo
    }

    /**
     * Placements are listed regardless of configuration. Each placement gets a header line, and
     * its detail lines are indented with tabs, which createHtmlFromText later turns into
     * non-breaking spaces.
     */
    protected fun createPlacementsHtmlInfoObject(): StringBuilder {
        val debugInfo = StringBuilder()
        for (statInfo in debugInfoObject.placementDebugInfo) {
            debugInfo.append("Placement Name: ${statInfo.placementName}, type: ${statInfo.placementType}<br>")
            val lastAdName = statInfo.lastShownAdNetworkName
            if (lastAdName?.isNotEmpty() == true) {
                debugInfo
                    .append("\t <b>Last shown ad network name: ${ lastAdName.replace("\n\t",  "\n\t\t")}</b>")
                    .append("<br>")
            }
            val frequencyCapping = statInfo.activeFrequencyCapping
            if (frequencyCapping != null) {
                debugInfo
                    .append("\t Active Frequency Capping: ")
                    .append(DebugScreenHelper.describeFrequencyCapping(frequencyCapping))
                    .append("<br>")
            }
            // A zero interval is treated as unset and skipped, and the same applies to the initial
            // delay below.
            if (statInfo.bannerAutoReloadInterval != 0L) {
                debugInfo.append("\t Banner AutoReload Interval: ")
                    .append(statInfo.bannerAutoReloadInterval)
                    .append("<br>")
            }
            if (statInfo.initialDelay != 0L) {
                debugInfo.append("\t Initial delay: ")
                    .append(statInfo.initialDelay)
                    .append("<br>")
                // The remaining time is shown only under a non-zero initial delay.
                debugInfo.append("\t\t Remaining time: ")
                    .append(statInfo.remainingTime)
                    .append("<br>")
            }
            debugInfo.append("\t Is ad quality enabled: ").append(statInfo.isAdQualityActive)
                .append("<br>")
            statInfo.loadedAdsNetworkName?.let {
                if (it.isNotEmpty()) {
                    // Each newline in the loaded-ads text gets two tabs after it, so every entry
                    // lines up under the first one.
                    debugInfo.append("\t Loaded ads: ").append("<br>")
                        .append("\t\t").append(it.replace("\n", "\n\t\t")).append("<br>")
                }
            }
            debugInfo.append("\t Is loading new ad: ").append(statInfo.isLoadingNewAd)
                .append("<br>")
            statInfo.adsAttachedToLayout?.let {
                if (it.isNotEmpty()) {
                    debugInfo.append("\t Ads attached to layout: ")
                        .append(it.joinToString { ad -> ad.config.network.name }).append("<br>")
                }
            }
        }
        return debugInfo
    }

    /**
     * Produces one TextViewModel per placement, in snapshot order, titled with the placement name
     * and carrying the full PlacementDebugInfo for later use.
     */
    protected fun createPlacementsList(): MutableList<ItemModel> {
        val debugInfoList = mutableListOf<ItemModel>()
        for (statInfo in debugInfoObject.placementDebugInfo) {
            debugInfoList.add(TextViewModel(statInfo.placementName, statInfo))
        }
        return debugInfoList
    }

    /**
     * Returns an empty list when placementHistory is null or empty. Otherwise it adds one
     * PlacementDebugInfoViewModel per history entry, labelled by its network name, in history
     * order.
     */
    protected fun createPlacementFromPlacementDebugInfo(placeDebugInfo: PlacementDebugInfo): ArrayList<ItemModel> {
        val debugInfoList = ArrayList<ItemModel>()
        placeDebugInfo.placementHistory?.let {
            for (placementHistory in it) {
                debugInfoList.add(PlacementDebugInfoViewModel(placementHistory.networkName, placementHistory))
            }
        }
        return debugInfoList
    }

}
