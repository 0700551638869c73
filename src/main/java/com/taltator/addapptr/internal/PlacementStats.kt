/*
 * What one placement counted since its last report: ad spaces, mediation cycles, and requests,
 * responses and impressions per network.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork

internal class PlacementStats(private val placementName: String, private val reportPrefix: String) {
    private var adSpaces = 0
    private var mediationCycles = 0
    private val requests = mutableMapOf<AdNetwork, Int>()
    private val responses = mutableMapOf<AdNetwork, Int>()
    private val impressions = mutableMapOf<AdNetwork, Int>()

    @Synchronized
    fun countAdSpace() {
        adSpaces++
    }

    @Synchronized
    fun countMediationCycle() {
        mediationCycles++
    }

    @Synchronized
    fun countRequest(network: AdNetwork) = count(requests, network)

    @Synchronized
    fun countResponse(network: AdNetwork) = count(responses, network)

    @Synchronized
    fun countImpression(network: AdNetwork) = count(impressions, network)

    private fun count(counts: MutableMap<AdNetwork, Int>, network: AdNetwork) {
        counts[network] = (counts[network] ?: 0) + 1
    }

    /**
     * This placement's lines of a report, or null when nothing was counted; the counts start anew.
     */
    @Synchronized
    fun takeReport(): String? {
        if (adSpaces == 0 && mediationCycles == 0 && requests.isEmpty() && impressions.isEmpty()) {
            return null
        }
        val report = "$reportPrefix;$placementName;adspaces=$adSpaces;cycles=$mediationCycles" +
            ";requests=${format(requests)};responses=${format(responses)};impressions=${format(impressions)}"
        adSpaces = 0
        mediationCycles = 0
        requests.clear()
        responses.clear()
        impressions.clear()
        return report
    }

    private fun format(counts: Map<AdNetwork, Int>) = counts.entries.joinToString(",") { "${it.key.name}:${it.value}" }
}
