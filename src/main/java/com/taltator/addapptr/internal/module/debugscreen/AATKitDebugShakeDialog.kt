/*
 * The debug screen: the base dialog's sections (home, libraries, consent, placements) in one
 * scrolling text, and a close button.
 */
package com.taltator.addapptr.internal.module.debugscreen

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.debugscreen.test.AATKitDebugShakeBaseDialog

internal class AATKitDebugShakeDialog(
    context: Context,
    configuration: AATKitDebugScreenConfiguration?,
    debugInfo: AATKitDebugInfo
) : AATKitDebugShakeBaseDialog(context, configuration, debugInfo) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aatkit_debug_shake_dialog)
        // requireViewById throws when the layout lacks the id, so a renamed view fails here at
        // once. The sections are joined in a fixed order: home, then a blank line, then libraries,
        // consent and placements, each after a line break.
        requireViewById<TextView>(R.id.debugDialogMessage).setHtmlText(
            createHomeHtmlInfoObject().append("<br><br>")
                .append(createLibrariesHtmlInfoObject()).append("<br>")
                .append(createConsentHtmlInfoObject()).append("<br>")
                .append(createPlacementsHtmlInfoObject())
        )
        // Closing only dismisses; DebugScreenHelper checks isShowing, so a later shake can open a
        // fresh dialog.
        requireViewById<View>(R.id.close_button).setOnClickListener { dismiss() }
    }
}
