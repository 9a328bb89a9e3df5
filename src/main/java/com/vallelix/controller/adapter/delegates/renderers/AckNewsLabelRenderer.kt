/*
 * Shows or hides the acknowledgement label from the item's ack status, and picks its text.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.AckStatus
import com.vallelix.ui.models.NewsTileUiModel
import nl.vallelix.quatra.R

/** Tells whether a news item still asks the user to acknowledge it, or has been acknowledged. */
class AckNewsLabelRenderer(private val ackNewsLabelLayout: View, private val ackNewsTextView: TextView) {
    fun render(item: NewsTileUiModel) {
        ackNewsLabelLayout.setVisible(item.ackStatus != AckStatus.NONE)
        // NONE clears the text, so a reused view keeps no old label. The when covers every status,
        // so a new status needs its own branch.
        ackNewsTextView.text = when (item.ackStatus) {
            AckStatus.NONE -> null
            AckStatus.REQUIRED -> ackNewsTextView.resources.getString(R.string.NEWS_ACK_REQUIRED)
            AckStatus.ACKNOWLEDGED -> ackNewsTextView.resources.getString(R.string.NEWS_ACKNOWLEDGED)
        }
    }
}
