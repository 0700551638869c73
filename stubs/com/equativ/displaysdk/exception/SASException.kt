// Stand-in for the Equativ display SDK's exception, written from how this project calls it.
package com.equativ.displaysdk.exception

class SASException(message: String) : Exception(message)
