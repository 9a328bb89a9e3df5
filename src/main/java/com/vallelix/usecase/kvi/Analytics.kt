// Stand-in for the analytics service, which is not rebuilt here: the events the app tracks go to
// the system log.
package com.vallelix.usecase.kvi

import android.util.Log
import javax.inject.Inject

sealed class Event {
    data class SimpleEvent(val name: String) : Event()
}

class AnalyticsWrapper @Inject constructor() {
    /**
     * Writes each event's string form to the info log under the tag Analytics, for example
     * SimpleEvent(name=open).
     */
    fun logEvent(event: Event) {
        Log.i("Analytics", event.toString())
    }
}
