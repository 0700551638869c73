// Stand-in for the HyBid (PubNative) SDK's log levels, written from how this project calls them.
package net.pubnative.lite.sdk.utils

object Logger {
    enum class Level { verbose }
}
