// Stand-in for the ironSource SDK's IronSourceSegment, written from how this project calls it.
package com.ironsource.mediationsdk

class IronSourceSegment {
    var age: Int = 0
    var gender: String? = null
}
