package com.taltator.addapptr.internal.module

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/**
 * Draws a view into a bitmap, for the creative history.
 */
internal object ScreenShotHelper {
    fun screenShot(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
