/*
 * Shows a long toast after a failure: a session message for an IOException, and a generic action
 * message for anything else.
 */
package com.vallelix.error

import android.app.Activity
import android.widget.Toast
import nl.vallelix.vallelix.R
import java.io.IOException

/** Tells the user that something failed, and whether the server could not be reached. */
object ErrorHandler {
    @JvmStatic
    fun handleError(activity: Activity, error: Throwable) {
        val message = if (error is IOException) R.string.SESSION_FAILED else R.string.ACTION_FAILED
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
