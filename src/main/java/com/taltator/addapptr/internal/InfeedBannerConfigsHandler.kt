package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.internal.config.AbstractAdConfig
import com.taltator.addapptr.internal.config.AdConfig

/**
 * Narrows an in-feed placement's rules to those whose banner size (a multi-size rule's own size,
 * else the placement size) a request allows; a request with no sizes allows all. An auction keeps
 * its allowed members.
 */
internal class InfeedBannerConfigsHandler {
    fun filterRequestConfigs(configs: List<AbstractAdConfig>, request: BannerRequest): List<AbstractAdConfig> {
        val sizes = request.bannerSizes ?: return configs
        val allowed = { config: AdConfig -> (config.bannerSize ?: config.size) in sizes }
        return configs.mapNotNull { config ->
            when (config) {
                is CombinedRtaAdConfig -> CombinedRtaAdConfig(config.priority).also { combined ->
                    config.adConfigs.filter(allowed).forEach { combined.addConfig(it) }
                }.takeIf { it.adConfigs.isNotEmpty() }
                is AdConfig -> config.takeIf(allowed)
                else -> config
            }
        }
    }
}
