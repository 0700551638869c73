/*
 * Maps the mediation-mode code sent by the server to a MediationType, e.g. "2" gives AUCTION,
 * while null, empty or unknown codes give null.
 */
package com.taltator.addapptr

enum class MediationType(private val configString: String) {
    WATERFALL("1"),
    AUCTION("2"),
    MAYO("3");

    companion object {
        internal fun fromServerConfigString(configString: String?): MediationType? {
            return if (configString.isNullOrEmpty()) {
                null
            } else {
                values().firstOrNull { it.configString == configString }
            }
        }
    }
}
