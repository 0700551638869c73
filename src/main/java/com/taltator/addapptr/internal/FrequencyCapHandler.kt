package com.taltator.addapptr.internal

/**
 * A placement's frequency cap. No source of caps reaches the SDK (the rules carry none), so a
 * placement is never capped and its debug screen shows no cap.
 */
internal class FrequencyCapHandler {
    val debugInfo: String? = null

    fun isCapReached(): Boolean = false
}
