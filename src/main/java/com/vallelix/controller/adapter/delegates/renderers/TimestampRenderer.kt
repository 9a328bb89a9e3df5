/*
 * Sets the timestamp row from an item's timestamp: the formatted time with its icon, an edited
 * label and an ended label. Each divider shows only when a shown part comes before it. Every view
 * is set on each call, so a reused row shows only the current item's state.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.HasTimestamp
import com.vallelix.util.DateUtil

/** "5 min ago · Edited · Ended": the time with its clock icon, and the edited and ended labels. */
class TimestampRenderer(
    private val messageTimestampTextView: TextView,
    private val isEditedTextView: View,
    private val isEditedDividerTextView: View,
    private val messageTimestampImageView: View,
    private val isEndedDividerTextView: View,
    private val isEndedTextView: View,
    private val dateUtil: DateUtil,
) {
    fun render(item: HasTimestamp) {
        val timestamp = item.timestamp
        val time = timestamp.time
        messageTimestampTextView.text = time?.let { dateUtil.formatTimestamp(it) }
        messageTimestampTextView.setVisible(time != null)
        messageTimestampImageView.setVisible(time != null)
        isEditedTextView.setVisible(timestamp.isEdited)
        // The edited divider needs a time in front of it.
        isEditedDividerTextView.setVisible(timestamp.isEdited && time != null)
        isEndedTextView.setVisible(timestamp.isEnded)
        // The ended divider needs a time or an edited label in front of it. With no time, edited
        // and ended, the row reads "Edited · Ended".
        isEndedDividerTextView.setVisible(timestamp.isEnded && (time != null || timestamp.isEdited))
    }
}
