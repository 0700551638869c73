package com.taltator.addapptr

/**
 * Super interface of each placement
 *
 */
interface Placement {
    /**
     * Get placements name
     */
    val name: String
}
