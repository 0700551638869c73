/*
 * Lists the three consent states a user can be in: not yet known, obtained or withheld.
 */
package com.taltator.addapptr

/**
 * Defines user consent status.
 */
enum class NonIABConsent {
    UNKNOWN, OBTAINED, WITHHELD
}
