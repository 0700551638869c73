/*
 * A snapshot of the SDK's state for the debug screen, taken when the screen opens: test mode,
 * advertising id, device type, the networks whose SDKs are present or missing, the consent set in
 * the configuration and every placement's debug info.
 */
package com.taltator.addapptr.internal.module.debugscreen

import com.taltator.addapptr.AATKitConfiguration
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.PlacementImplementation
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.AdvertisingIdHelper
import com.taltator.addapptr.internal.module.Utils

/**
 * What the debug screen shows beside the version and the app id.
 */
class AATKitDebugInfo internal constructor(configuration: AATKitConfiguration, placements: List<PlacementImplementation>) {
    /** The alternative bundle id the SDK reports under, or null. */
    val testBundleId: String? = configuration.alternativeBundleId

    /** The test-mode account id; 0 is live mode. */
    val testId: Int? = configuration.testModeAccountId

    /** The device's advertising id, null until it is known. */
    val advertisingId: String? = AdvertisingIdHelper.getAdvertisingIdString()

    /** "Tablet" or "Phone". */
    val deviceType: String = if (Utils.isTablet(configuration.application)) "Tablet" else "Phone"

    /** Networks whose SDKs are in the app (or that need none). */
    val availableAdNetworks: List<AdNetwork> = AdNetwork.entries.filter { SupportedNetworks.hasSDKForNetwork(it) }

    /** Networks disabled from code: the SDK has no such switch, so none. */
    val disabledAdNetworks: List<AdNetwork> = emptyList()

    /** Networks whose SDKs are missing from the app. */
    val removedAdNetworks: List<AdNetwork> = AdNetwork.entries - availableAdNetworks.toSet()

    /** Networks this device cannot run: none are known. */
    val unsupportedAdNetworks: List<AdNetwork> = emptyList()

    /** Other SDKs found: none are looked for. */
    val extraSDKs: List<String> = emptyList()

    private val consent = configuration.consent as? ConsentImplementation

    /** The kind of consent set in the configuration, or null without one. */
    val consentType: String? = consent?.consentType

    /** What the consent holds, e.g. the CMP's or the app's answer. */
    val usedConsent: String? = consent?.usedConsent

    /** The version of the IAB consent string the consent found. */
    val consentStringVersion: ConsentImplementation.ConsentStringVersion? = consent?.consentStringVersion

    /** One entry per placement, in the order they were created. */
    val placementDebugInfo: List<PlacementDebugInfo> = placements.map { it.getDebugInfo() }
}
