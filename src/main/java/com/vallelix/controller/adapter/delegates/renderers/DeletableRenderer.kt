/*
 * Switches a comment row between its deleted look and its live look.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.CommentUiModel
import nl.vallelix.quatra.R

/**
 * A deleted comment shows only "deleted" in place of its body: no likes, attachments or
 * read-more. A live comment gets its like button and attachments back; the body, attachment and
 * likes renderers then fill them.
 */
class DeletableRenderer(
    private val likeButton: View,
    private val likersTextView: View,
    private val likesDivider: View,
    private val likesSeparator: View,
    private val embedLayout: ViewGroup,
    private val readMoreView: View,
    private val bodyTextView: TextView,
) {
    fun render(item: CommentUiModel) {
        val live = !item.isDeleted
        listOf(likeButton, likesSeparator, embedLayout).forEach { it.setVisible(live) }
        if (!live) {
            // Only deletion hides likers, divider and read-more; a live comment leaves them to the
            // other renderers. Because this overwrites the body text and clears the embed, for a
            // deleted comment it must run after the body and attachment renderers.
            listOf(likersTextView, likesDivider, readMoreView).forEach { it.setVisible(false) }
            embedLayout.removeAllViews()
            bodyTextView.text = bodyTextView.resources.getString(R.string.COMMENT_DELETED)
        }
    }
}
