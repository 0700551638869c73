// Stand-in for the Kidoz SDK's init listener and error, written from how this project calls them.
package net.kidoz.sdk

class KidozError(message: String) : Exception(message)

interface KidozInitializationListener {
    fun onInitSuccess()
    fun onInitError(kidozError: KidozError)
}
