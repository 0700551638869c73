// Stand-in for the Equativ core SDK's configuration exception, written from how this project calls it.
package com.equativ.displaysdk.coresdkdisplay.util

class SCSConfiguration {
    class ConfigurationException(message: String) : Exception(message)
}
