package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerSize

/**
 * What an in-feed placement is built with: its rules' placement size, whether global targeting
 * reaches its requests, and how a request narrows its rules.
 */
internal class InfeedPlacementData(
    val size: BannerSize,
    val useGlobalTargeting: Boolean,
    val configHandler: InfeedBannerConfigsHandler
)
