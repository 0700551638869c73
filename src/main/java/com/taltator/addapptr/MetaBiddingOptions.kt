package com.taltator.addapptr

/**
 * Options for Meta bidding.
 *
 * @param platformId the platform id sent with bidding requests
 */
class MetaBiddingOptions(val platformId: String)
