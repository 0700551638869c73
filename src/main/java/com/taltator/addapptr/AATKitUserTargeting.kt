/*
 * What the app knows of its user, handed to the networks that take it: an id, gender, year of
 * birth and keywords. Each value is optional.
 */
package com.taltator.addapptr

class AATKitUserTargeting(
  val userID: String? = null,
  val gender: AATKitGender? = null,
  val yearOfBirth: Int? = null,
  val keywords: List<String>? = null
) {
  override fun toString() =
    "AATKitUserTargeting{userID=$userID, gender=$gender, yearOfBirth=$yearOfBirth, keywords=$keywords}"
}
