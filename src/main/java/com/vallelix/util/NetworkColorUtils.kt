package com.vallelix.util

import android.app.Activity
import androidx.appcompat.widget.Toolbar

/** Paints a screen's bars in the network's colours. */
object NetworkColorUtils {
    @JvmStatic
    fun updateToolbarAndStatusBarColors(activity: Activity, toolbar: Toolbar) {
        val color = NetworkColors.getInstance().toolbarBgColor
        toolbar.setBackgroundColor(color)
        activity.window.statusBarColor = color
    }
}
