/*
 * Hides the soft keyboard for the activity by passing its decor view's window token to
 * InputMethodManager, with no flags.
 */
package com.vallelix.util

import android.app.Activity
import android.view.inputmethod.InputMethodManager

object UiUtils {
    @JvmStatic
    fun hideSoftKeyboard(activity: Activity) {
        activity.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }
}
