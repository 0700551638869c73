/*
 * Base type for ad configs keyed by priority and mediation type; subclasses supply a percentage
 * and a copy, and only priority and mediationType count for equality.
 */
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.MediationType

abstract class AbstractAdConfig(
    val priority: Int,
    val mediationType: MediationType
) {

    abstract val percentage: Int

    abstract fun copy(): AbstractAdConfig

    /**
     * Starts at 0 and is mutable, but equals and hashCode ignore it.
     */
    var lastTryTimestamp = 0L

    val isRtaRule: Boolean
        get() = mediationType == MediationType.AUCTION

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact runtime classes must match, so two different subclasses with equal fields are
        // never equal.
        if (javaClass != other?.javaClass) return false

        other as AbstractAdConfig

        if (priority != other.priority) return false
        if (mediationType != other.mediationType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = priority
        // Same fields as equals, so equal configs always share a hash.
        result = 31 * result + mediationType.hashCode()
        return result
    }
}
