/*
 * Keeps the latest parent-account and child-account maps per ad network, plus supply-chain data,
 * all replaced together by update. Before the first update, every child-account lookup yields
 * null.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.SupplyChainData

internal object AccountRulesManager {
    private var parentAccounts: Map<AdNetwork, String>? = null
    private var childAccounts: Map<AdNetwork, String>? = null
    var supplyChainData: SupplyChainData? = null
        private set

    fun update(
        parentAccounts: Map<AdNetwork, String>,
        childAccounts: Map<AdNetwork, String>,
        supplyChainData: SupplyChainData?
    ) {
        // Each call replaces all three values, so passing a null supplyChainData clears the
        // previous one.
        this.parentAccounts = parentAccounts
        this.childAccounts = childAccounts
        this.supplyChainData = supplyChainData
    }

    fun getChildAccountId(network: AdNetwork, parentAccountId: String): String? {
        val childAccounts = childAccounts ?: return null
        val parentAccounts = parentAccounts ?: return null

        // A child id is returned only when the given id matches the stored parent id for that
        // network. For example, a parent map {N→"p1"} with "p1" gives childAccounts[N], while "p2"
        // gives null.
        return if (parentAccounts[network] == parentAccountId) {
            childAccounts[network]
        } else {
            null
        }
    }
}
