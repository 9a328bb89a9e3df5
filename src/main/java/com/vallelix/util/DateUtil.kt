package com.vallelix.util

import android.text.format.DateUtils
import javax.inject.Inject

/** Formats message times for tiles. */
class DateUtil @Inject constructor() {
    /** "5 minutes ago", "Yesterday", or the date for older times. */
    fun formatTimestamp(time: Long, now: Long = System.currentTimeMillis()): String =
        DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString()
}
