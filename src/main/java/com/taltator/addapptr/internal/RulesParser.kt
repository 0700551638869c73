/*
 * Reads the rules text the server sends (or AATKitConfiguration.initialRules holds): one rule a
 * line, its fields separated by ';' in this order: placement size (a BannerSize name, empty for
 * other placements), network (an AdNetwork name), ad key, priority, percentage, placement name,
 * banner size (a BannerSize name or empty), mediation type code (1 waterfall, 2 auction, 3 mayo),
 * price factor, direct deal, extra info (k=v|k=v or empty), collective, initial (true/false).
 * Blank lines and lines starting with '#' are skipped; a broken line is logged and skipped.
 * Setting lines (a keyword of SETTINGS, ';', its value) are no rules: settings() reads them, and
 * updateAccountRules the account ones.
 * Option lines (OPTION;KEY;VALUE) are no rules either: parseOptions reads them.
 */
package com.taltator.addapptr.internal

import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.MediationType
import com.taltator.addapptr.internal.config.AdConfig
import com.taltator.addapptr.internal.module.AccountRulesManager
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.ManagedConsentManager

internal object RulesParser {
    private const val RULE_FIELDS = 13
    private const val OPTION = "OPTION"
    private const val ACCOUNTS = "ACCOUNTS"
    private const val SUPPLY_CHAIN = "SUPPLYCHAIN"
    private val SETTINGS = setOf(ManagedConsentManager.CONSENT_UI, ManagedConsentManager.STOP_SET, FrequencyCapHandler.FREQ_CAP, ACCOUNTS, SUPPLY_CHAIN)

    fun parse(text: String): List<AdConfig> {
        val rules = mutableListOf<AdConfig>()
        for (line in text.lines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#") || line.substringBefore(";") in SETTINGS || isOption(line)) {
                continue
            }
            try {
                rules.add(parseRule(line.split(";")))
            } catch (e: IllegalArgumentException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.log(Log.ERROR, Logger.formatMessage(this, "Skipping broken rule \"$line\": ${e.message}"))
                }
            }
        }
        if (rules.isEmpty() && Logger.isLoggable(Log.WARN)) {
            Logger.log(Log.WARN, Logger.formatMessage(this, "The rules text holds no rule"))
        }
        return rules
    }

    /**
     * The setting lines of a rules text: keyword to value.
     */
    fun settings(text: String): Map<String, String> =
        text.lines().map { it.trim().split(";", limit = 2) }.filter { it.size == 2 && it[0] in SETTINGS }.associate { it[0] to it[1] }

    /**
     * The entries of a setting's value, separated by ',' and trimmed; none for a missing value.
     */
    fun entries(setting: String?): List<String> = setting.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Hands the account settings to AccountRulesManager: the ACCOUNTS line (entries
     * NETWORK:parent account id:child account id separated by ',') and the SUPPLYCHAIN line
     * (domain:account id); a missing line clears its part, a broken entry is logged and skipped.
     */
    fun updateAccountRules(settings: Map<String, String>) {
        val accounts = entries(settings[ACCOUNTS]).mapNotNull { entry ->
            val fields = entry.split(":")
            val network = AdNetwork.values().find { it.name == fields[0] }
            if (fields.size == 3 && network != null) Triple(network, fields[1], fields[2]) else null.also { Logger.e(this, "Skipping broken account rule \"$entry\"") }
        }
        val supplyChain = settings[SUPPLY_CHAIN]?.split(":")?.takeIf { it.size == 2 }?.let { SupplyChainData(it[0], it[1]) }
        AccountRulesManager.update(accounts.associate { it.first to it.second }, accounts.associate { it.first to it.third }, supplyChain)
    }

    /**
     * The options of the rules text, lines OPTION;KEY;VALUE; a broken option line is logged and skipped.
     */
    fun parseOptions(text: String): Map<String, String> {
        val options = mutableMapOf<String, String>()
        for (line in text.lines().map { it.trim() }.filter { isOption(it) }) {
            val fields = line.split(";")
            if (fields.size == 3) {
                options[fields[1]] = fields[2]
            } else {
                Logger.e(this, "Skipping broken option \"$line\"")
            }
        }
        return options
    }

    private fun isOption(line: String) = line.substringBefore(';') == OPTION

    private fun parseRule(fields: List<String>): AdConfig {
        require(fields.size == RULE_FIELDS) { "expected $RULE_FIELDS fields, found ${fields.size}" }
        return AdConfig(
            size = bannerSize(fields[0]),
            network = AdNetwork.valueOf(fields[1]),
            adId = fields[2].ifEmpty { throw IllegalArgumentException("empty ad key") },
            priority = number(fields[3]).toInt(),
            percentage = number(fields[4]).toInt(),
            placementName = fields[5].ifEmpty { throw IllegalArgumentException("empty placement name") },
            bannerSize = bannerSize(fields[6]),
            mediationType = MediationType.fromServerConfigString(fields[7])
                ?: throw IllegalArgumentException("unknown mediation type ${fields[7]}"),
            rtaPriceFactor = number(fields[8]),
            isDirectDeal = flag(fields[9]),
            extraInfo = fields[10].ifEmpty { null },
            isCollective = flag(fields[11]),
            isInitial = flag(fields[12])
        )
    }

    private fun bannerSize(field: String): BannerSize? = if (field.isEmpty()) null else BannerSize.valueOf(field)

    private fun number(field: String): Double =
        field.toDoubleOrNull() ?: throw IllegalArgumentException("not a number: $field")

    private fun flag(field: String): Boolean =
        field.toBooleanStrictOrNull() ?: throw IllegalArgumentException("not true or false: $field")
}
