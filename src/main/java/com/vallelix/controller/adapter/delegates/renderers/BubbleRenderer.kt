/*
 * Two label renderers that differ only in when they hide. BubbleRenderer hides only on a null
 * bubble and shows even empty text, while BubbleTextRenderer also hides blank text.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.BubbleUiModel

/** The label above a tile; hidden when the message has none. */
class BubbleRenderer(private val bubbleTitleLayout: View, private val bubbleTitleTextView: TextView) {
    fun render(bubble: BubbleUiModel?) {
        bubbleTitleTextView.text = bubble?.text
        bubbleTitleLayout.setVisible(bubble != null)
    }
}

/** The label above a tile, given as plain text; hidden when blank. */
class BubbleTextRenderer(private val bubbleTitleLayout: View, private val bubbleTitleTextView: TextView) {
    fun render(bubbleText: String?) {
        bubbleTitleTextView.text = bubbleText
        bubbleTitleLayout.setVisible(!bubbleText.isNullOrBlank())
    }
}
