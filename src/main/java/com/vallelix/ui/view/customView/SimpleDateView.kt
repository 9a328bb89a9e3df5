/*
 * A vertical, centred pair of text views built in code. setDate and setDateRange both write the
 * top and bottom lines, so whichever is called last wins. The two views are public, so callers can
 * style them.
 */
package com.vallelix.ui.view.customView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A calendar badge: a month over a day, or a range of days. */
class SimpleDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val topTextView = TextView(context)
    val bottomTextView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(topTextView)
        addView(bottomTextView)
    }

    fun setDate(month: String, day: String) {
        topTextView.text = month
        bottomTextView.text = day
    }

    fun setDateRange(start: String, end: String) {
        topTextView.text = start
        bottomTextView.text = end
    }
}
