/*
 * Reads the toolbar colour from the NetworkColors instance and gives it to both the toolbar and
 * the status bar, so they match. The tint skips menu items that have no icon.
 */
package com.vallelix.util

import android.app.Activity
import android.graphics.Color
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import androidx.core.view.forEach

/** Paints a screen's bars in the network's colours. */
object NetworkColorUtils {
    @JvmStatic
    fun updateToolbarAndStatusBarColors(activity: Activity, toolbar: Toolbar) {
        val color = NetworkColors.getInstance().toolbarBgColor
        toolbar.setBackgroundColor(color)
        activity.window.statusBarColor = color
    }

    /** The bars are in the network's colour, so their icons are white. */
    @JvmStatic
    fun setMenuIconsTint(menu: Menu) {
        menu.forEach { it.icon?.setTint(Color.WHITE) }
    }
}
