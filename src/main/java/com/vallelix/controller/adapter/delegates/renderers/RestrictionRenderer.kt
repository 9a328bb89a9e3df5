/*
 * Swaps the normal footer and the locked footer by the item's lock flag.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.Lockable
import com.vallelix.usecase.StringProvider
import nl.vallelix.quatra.R

/** A locked message shows the locked footer in place of the interactions footer. */
class RestrictionRenderer(
    private val messageFooterLinearLayout: View,
    private val messageFooterLockedLayout: View,
    private val messageFooterLockedText: TextView,
    private val stringProvider: StringProvider,
) {
    fun render(item: Lockable) {
        messageFooterLinearLayout.setVisible(!item.isLocked)
        messageFooterLockedLayout.setVisible(item.isLocked)
        // The locked text is cleared when the item is unlocked, so a reused row holds no old text.
        messageFooterLockedText.text = if (item.isLocked) stringProvider.getString(R.string.MESSAGE_LOCKED) else null
    }
}
