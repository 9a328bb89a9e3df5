/*
 * Fills the interactions footer from one model: the like state, the plural counters and the extras
 * text. It then decides which counters and separators show.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.InteractionsUiModel
import nl.vallelix.quatra.R

/**
 * The footer: the like button in its liked state, and the counters "likes · comments · extras",
 * each shown only when it has something to count, with a separator between shown neighbours.
 */
class InteractionRenderer(
    private val interactionLayout: View,
    private val likeImageButton: View,
    private val likesTextView: TextView,
    private val commentsTextView: TextView,
    private val extrasTextView: TextView,
    private val extrasSeparatorView: View,
    private val likesSeparatorView: View,
    private val countersLinearLayout: View,
) {
    fun render(interactions: InteractionsUiModel) {
        val resources = likesTextView.resources
        interactionLayout.setVisible(true)
        likeImageButton.isSelected = interactions.isLiked
        // The count is both the plural quantity and the format argument.
        likesTextView.text = resources.getQuantityString(R.plurals.LIKES_COUNT, interactions.likesCount, interactions.likesCount)
        commentsTextView.text =
            resources.getQuantityString(R.plurals.COMMENTS_COUNT, interactions.commentsCount, interactions.commentsCount)
        extrasTextView.text = interactions.extrasText
        val likes = interactions.likesCount > 0
        val comments = interactions.commentsCount > 0
        val extras = !interactions.extrasText.isNullOrEmpty()
        likesTextView.setVisible(likes)
        commentsTextView.setVisible(comments)
        extrasTextView.setVisible(extras)
        // Separators appear only between shown items. Likes 3, comments 0 and an extras text show
        // the likes separator only; likes 0, comments 2 and an extras text show only the extras
        // separator.
        likesSeparatorView.setVisible(likes && (comments || extras))
        extrasSeparatorView.setVisible(comments && extras)
        // The counters row hides when none of the three counters shows.
        countersLinearLayout.setVisible(likes || comments || extras)
    }
}
