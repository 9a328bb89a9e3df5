/*
 * Debounces values on the main thread: each debounce call cancels whatever is pending and
 * schedules the new value, so onActivated runs only with the last value of a burst, 400 ms after
 * it. Registered as a lifecycle observer, it clears the queue on destroy.
 */
package com.vallelix.ui.view

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Hands on a value once no newer one has come for a moment; a pending value is dropped when its screen goes. */
abstract class Debouncer<T> : LifecycleEventObserver {
    private val handler = Handler(Looper.getMainLooper())

    abstract fun onActivated(data: T)

    fun debounce(data: T) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ onActivated(data) }, DELAY_MILLIS)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) handler.removeCallbacksAndMessages(null)
    }

    companion object {
        const val DELAY_MILLIS = 400L
    }
}
