// Stand-in for the Ogury SDK's core error and log types, written from how this project calls them.
package com.ogury.core

class OguryError(message: String) : Exception(message)

object OguryLog {
    enum class Level { DEBUG }

    fun enable(level: Level) {}
}
