// Stand-in for the Display.io SDK's error, written from how this project calls it.
package com.brandio.ads.exceptions

class DIOError(message: String) : Exception(message)
