/*
 * prepareConfigs builds a new list in the same order and never changes the input rules. An
 * AdConfig is rebuilt with its key replaced. A CombinedRtaAdConfig is rebuilt from its member
 * rules, each with its key replaced. Any other kind of rule is just copied.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.internal.CombinedRtaAdConfig
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * Applies a banner request's network key replacements: copies of the rules whose keys have each
 * macro replaced by its value, e.g. "unit-{slot}" with {slot}=feed gives "unit-feed".
 */
internal object KeyReplacer {
    fun prepareConfigs(configs: List<AbstractAdConfig>, replacements: Map<String, String>?): List<AbstractAdConfig> =
        configs.map { config ->
            when (config) {
                is CombinedRtaAdConfig -> CombinedRtaAdConfig(config.priority).also { combined ->
                    config.adConfigs.forEach { combined.addConfig(replaced(it, replacements)) }
                    // The combined rule's constructor takes only the priority, so the time of its
                    // last try is carried over here.
                    combined.lastTryTimestamp = config.lastTryTimestamp
                }
                is AdConfig -> replaced(config, replacements)
                else -> config.copy()
            }
        }

    private fun replaced(config: AdConfig, replacements: Map<String, String>?): AdConfig {
        // Applies the replacements in map order, each one to every occurrence in the key, so a
        // later value can act on an earlier result. For example, "u-{a}" with {a}→"{b}", then
        // {b}→"x", gives "u-x". A null map leaves the key unchanged.
        val key = replacements.orEmpty().entries.fold(config.adId) { key, (macro, value) -> key.replace(macro, value) }
        return AdConfig(
            config.size, config.network, key, config.priority, config.percentage, config.placementName,
            config.bannerSize, config.mediationType, config.rtaPriceFactor, config.isDirectDeal,
            config.extraInfo, config.isCollective, config.isInitial
        ).also { it.lastTryTimestamp = config.lastTryTimestamp }
    }
}
