/*
 * The server-side consent configuration, from the keyword lines of the rules text:
 * `CONSENTUI;true` says the consent UI must be shown (ManagedConsent's SERVER_SIDE_CONTROL obeys
 * it), `STOPSET;NETWORK,NETWORK` turns on skipping the rules of the stop set's networks when they
 * lack TCF consent, the networks named replacing the stop set at hand (`STOPSET;` keeps it). A
 * rules text without a line turns its setting off.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.RulesParser

internal object ManagedConsentManager {
    const val CONSENT_UI = "CONSENTUI"
    const val STOP_SET = "STOPSET"

    /**
     * Called when the server starts requiring the consent UI; set by the last ManagedConsent with
     * SERVER_SIDE_CONTROL.
     */
    var callbackToConsentNeedsUi: (() -> Unit)? = null

    @Volatile
    private var consentUiRequired = false

    /**
     * True when the server configuration requires the consent UI.
     */
    fun serverNeedConsent(): Boolean = consentUiRequired

    /**
     * Takes the keyword lines of newly arrived rules (keyword to value).
     */
    fun onServerSettings(settings: Map<String, String>) {
        val required = settings[CONSENT_UI]?.toBoolean() == true
        val turnedOn = required && !consentUiRequired
        consentUiRequired = required
        val stopSet = settings[STOP_SET]
        val networks = RulesParser.entries(stopSet)
        if (networks.isNotEmpty()) {
            TCF2NetworkStopList.setStopSet(networks.mapNotNull { name ->
                AdNetwork.values().find { it.name == name }.also { if (it == null) Logger.w(this, "Unknown network in stop set: $name") }
            }.toSet())
        }
        TCF2NetworkStopList.setRuleSkippingEnabled(stopSet != null)
        Logger.v { "Server consent settings: UI required $required, stop set $stopSet" }
        if (turnedOn) {
            callbackToConsentNeedsUi?.invoke()
        }
    }
}
