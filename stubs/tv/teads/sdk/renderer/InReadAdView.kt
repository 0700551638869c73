// Stand-in for the Teads SDK's in-read ad view, written from how this project calls it.
package tv.teads.sdk.renderer

import android.content.Context
import android.view.View

class InReadAdView(context: Context) : View(context) {
    fun clean() {}
}
