package com.vallelix.extensions

import android.content.Context
import android.text.format.DateUtils
import org.threeten.bp.Instant

/** The date in the user's format, with the time of day when [withTime]. */
fun Instant.beautify(context: Context, withTime: Boolean): String = DateUtils.formatDateTime(
    context, toEpochMilli(), if (withTime) DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME else DateUtils.FORMAT_SHOW_DATE
)
