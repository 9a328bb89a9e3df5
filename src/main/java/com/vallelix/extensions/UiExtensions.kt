/*
 * Small UI helpers: a snackbar on the activity's content, starting an intent safely, running
 * suspend calls in a fragment with reporting of errors, and adding simple clickable text rows.
 */
package com.vallelix.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.vallelix.error.ErrorHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import nl.vallelix.vallelix.R

/** A snackbar over the activity's content, to be shown by the caller. */
fun Activity.makeSnackbar(message: String, duration: Int): Snackbar =
    Snackbar.make(findViewById(android.R.id.content), message, duration)

/** Starts the intent, or tells the user that no app on the device can open it. */
fun Context.startActivityOrInform(intent: Intent) = try {
    startActivity(intent)
} catch (e: ActivityNotFoundException) {
    // Only ActivityNotFoundException is caught; other failures from startActivity propagate.
    Toast.makeText(this, R.string.NO_APP_FOR_LINK, Toast.LENGTH_LONG).show()
}

/** Runs a call to the server while the fragment lives, and tells the user when it fails. */
fun Fragment.launchRequest(call: suspend () -> Unit) {
    // The fragment's lifecycleScope cancels the call when the fragment is destroyed, not when its
    // view is.
    lifecycleScope.launch {
        try {
            call()
        } catch (e: Exception) {
            // A cancellation is not reported to the user. A detached fragment has no activity, so
            // its errors are dropped silently.
            if (e !is CancellationException) activity?.let { ErrorHandler.handleError(it, e) }
        }
    }
}

/** Adds a line of text that does [onClick] when tapped, as the rows of a plain menu. */
fun ViewGroup.addRow(text: CharSequence, onClick: () -> Unit) {
    addView(TextView(context).apply {
        // The same default margin pads all four sides of the row.
        val padding = resources.getDimensionPixelSize(R.dimen.view_default_margin)
        setPadding(padding, padding, padding, padding)
        this.text = text
        setOnClickListener { onClick() }
    })
}
