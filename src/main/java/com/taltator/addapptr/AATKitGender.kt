package com.taltator.addapptr

/**
 * Gender used in user targeting.
 */
enum class AATKitGender {
  MALE, FEMALE, OTHER
}
