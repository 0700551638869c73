/*
 * Decides whether an ad network is skipped for lack of consent. The table built in init maps each
 * network to a vendor id and seeds the default stop set. reconfigure must run before skipping can
 * happen, because only it fills networksWithoutConsent from a fresh TCF2ConsentReader.
 * shouldSkipNetwork then requires three things at once: rule skipping is enabled, the network is
 * in the stop set, and the network lacks consent. All public methods but vendorId are synchronized
 * on the object, so they see a consistent state across threads.
 */
package com.taltator.addapptr.internal.module

import android.content.Context

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation

import java.util.EnumMap
import java.util.HashSet

internal object TCF2NetworkStopList {

    /**
     * Several networks share one vendor id, so a single consent bit can govern more than one
     * network.
     */
    private val networkVendorIdMap: MutableMap<AdNetwork, Int> = EnumMap(AdNetwork::class.java)
    private val networksWithoutConsent: MutableSet<AdNetwork> = HashSet()
    /**
     * When this is null, shouldSkipNetwork returns false for every network.
     */
    private var stopSet: MutableSet<AdNetwork>? = null
    private var ruleSkippingEnabled: Boolean = false

    init {
        // The set must exist before the add calls, since add silently skips insertion while
        // stopSet is null.
        stopSet = HashSet()

        add(AdNetwork.ADMOB, 755, true)
        add(AdNetwork.ADMOBBIDDING, 755, true)
        add(AdNetwork.RTB2, 755, true)
        add(AdNetwork.AMAZONHB, 793, true)
        add(AdNetwork.APPNEXUS, 32, true)
        add(AdNetwork.DFP, 755, true)
        add(AdNetwork.DFPDIRECT, 755, true)
        add(AdNetwork.INMOBI, 333, true)
        add(AdNetwork.OGURY, 31, true)
        add(AdNetwork.PUBNATIVE, 512, true)
        add(AdNetwork.TEADS, 132, true)
        // These two get a vendor id but stay out of the default stop set. They are never skipped
        // unless a later setStopSet includes them.
        add(AdNetwork.SMARTAD, 45, false)
        add(AdNetwork.SMARTADSERVERDIRECT, 45, false)
        add(AdNetwork.YOC, 154, true)
        add(AdNetwork.FEEDAD, 781, true)
        add(AdNetwork.TAPPX, 628, true)
        add(AdNetwork.MINTEGRAL, 867, true)
    }

    private fun add(network: AdNetwork, vendorId: Int, inDefaultStopSet: Boolean) {
        networkVendorIdMap[network] = vendorId
        if (inDefaultStopSet) {
            stopSet?.add(network)
        }
    }

    @Synchronized
    fun reconfigure(context: Context) {
        // The list is cleared first, so when the consent string version is not 2 it stays empty
        // and nothing is skipped.
        networksWithoutConsent.clear()
        if (ConsentHelper.getConsentStringVersion() == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2) {
            val reader = TCF2ConsentReader(context)
            for ((network, vendorId) in networkVendorIdMap) {
                // A network is marked when either purpose 1 consent or its vendor consent is
                // missing. For example, with purpose 1 granted and the bit for vendor 32 at '0',
                // that network is marked. A missing purpose string marks every network.
                if (!(reader.consentForPurpose(1) && reader.consentForVendor(vendorId))) {
                    networksWithoutConsent.add(network)
                }
            }
        }
        Logger.v { "Reconfigured, networks without consent: $networksWithoutConsent" }
    }

    @Synchronized
    fun shouldSkipNetwork(network: AdNetwork): Boolean {
        return ruleSkippingEnabled && stopSet?.contains(network) == true && networksWithoutConsent.contains(network)
    }

    @Synchronized
    fun setStopSet(stopSet: Set<AdNetwork>?) {
        Logger.v { "Setting new stop set:$stopSet" }
        // The given set is copied, so later changes by the caller have no effect here. Passing
        // null turns skipping off for all networks.
        this.stopSet = stopSet?.toMutableSet()
    }

    /**
     * The IAB vendor id of a network, or null when the network has none.
     */
    fun vendorId(network: AdNetwork): Int? = networkVendorIdMap[network]

    @Synchronized
    fun setRuleSkippingEnabled(ruleSkippingEnabled: Boolean) {
        this.ruleSkippingEnabled = ruleSkippingEnabled
    }

}
