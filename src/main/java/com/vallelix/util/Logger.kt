/*
 * Two log paths: instance reports go to the error log under one fixed app tag, while the
 * companion's warnings use the caller's tag.
 */
package com.vallelix.util

import android.util.Log
import javax.inject.Inject

/** Reports what the app did not expect to the system log. */
class Logger @Inject constructor() {
    fun report(message: String) {
        Log.e(TAG, message)
    }

    companion object {
        private const val TAG = "Vallelix"

        fun reportWarning(tag: String, message: String) {
            Log.w(tag, message)
        }
    }
}
