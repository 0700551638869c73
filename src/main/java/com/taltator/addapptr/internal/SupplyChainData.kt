package com.taltator.addapptr.internal

/**
 * The supply chain node of this account, as the rules server sends it.
 */
class SupplyChainData(val domain: String, val accountId: String)
