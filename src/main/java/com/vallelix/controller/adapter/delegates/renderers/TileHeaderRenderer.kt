/*
 * Renders an item's header line as one spannable text: the author's name, then an arrow and the
 * recipients' name when there are recipients. Each part carries its own ClickableSpan, which calls
 * back with the author's eid or with the whole item. Every call builds the text anew and replaces
 * the view's text, so a view reused for another item keeps nothing from the last one.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.HasTileHeader

/**
 * Writes "author ▸ recipients" into the header. The author is a link to the user unless the
 * author is anonymized or unknown; the recipients are a link to the recipients list.
 */
class TileHeaderRenderer<T : HasTileHeader>(
    private val header: TextView,
    private val userClickListener: (String) -> Unit = {},
    private val recipientsListener: (T) -> Unit = {},
) {
    fun render(item: T) {
        val text = SpannableStringBuilder(item.authorName ?: "")
        val authorEid = item.authorEid
        // The author part is a link only when an eid exists and the author is not anonymized;
        // otherwise the name shows as plain text.
        if (authorEid != null && item.authorState != AuthorState.ANONYMIZED) {
            text.setSpan(link { userClickListener(authorEid) }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        item.recipientsName?.let { recipients ->
            text.append(" \u25B8 ")
            // The span starts after the arrow, so the arrow is not part of the link. For "Ann" and
            // "Team", the text becomes "Ann ▸ Team": the author span covers 0..3 and the
            // recipients span covers 6..10.
            val start = text.length
            text.append(recipients)
            text.setSpan(link { recipientsListener(item) }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        header.text = text
    }

    private fun link(onClick: () -> Unit) = object : ClickableSpan() {
        override fun onClick(widget: View) = onClick()
    }
}
