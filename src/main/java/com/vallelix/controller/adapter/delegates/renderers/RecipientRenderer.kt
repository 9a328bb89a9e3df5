/*
 * Sets the badge text. Null or empty text hides it, while blank but non-empty text still shows.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.widget.TextView
import com.vallelix.extensions.setVisible

/** The recipients badge; hidden when the message names none. */
class RecipientRenderer(private val recipientLabelTextView: TextView) {
    fun render(recipientsBadge: String?) {
        recipientLabelTextView.text = recipientsBadge
        recipientLabelTextView.setVisible(!recipientsBadge.isNullOrEmpty())
    }
}
