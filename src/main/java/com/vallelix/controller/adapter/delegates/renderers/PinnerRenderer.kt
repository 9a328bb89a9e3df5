/*
 * Shows the pin strip and its text when the item has a pin.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.Pinnable
import nl.vallelix.quatra.R

/**
 * The "pinned by" strip of a pinned message, with its more icon. Once a screen hides the more
 * icon, later renders keep it hidden.
 */
class PinnerRenderer(
    private val pinInfoContainer: View,
    private val pinnerNameTextView: TextView,
    private val pinMoreIcon: View,
) {
    /**
     * Remembered across renders, so a screen's choice outlasts recycling.
     */
    private var moreIconAllowed = true

    fun render(item: Pinnable) {
        val pin = item.pin
        pinInfoContainer.setVisible(pin != null)
        pinnerNameTextView.text = pin?.let { pinnerNameTextView.resources.getString(R.string.PINNED_BY, it.pinnerName) }
        pinMoreIcon.setVisible(pin != null && moreIconAllowed)
    }

    fun isMoreIconVisible(isVisible: Boolean) {
        moreIconAllowed = isVisible
        // Turning the icon back on shows it only at the next render.
        if (!isVisible) pinMoreIcon.setVisible(false)
    }
}
