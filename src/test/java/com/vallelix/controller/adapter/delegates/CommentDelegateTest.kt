/*
 * Robolectric tests for CommentDelegate. The first test binds a comment beside an update tile in
 * one TileList and checks the header, likes, translation, padding and which listener each tap
 * reaches. The second binds deleted, failed and unliked versions in turn, checking that each
 * rebind hides or restores what the previous model showed. Listeners append labelled strings to
 * taps, so the reported taps are compared as an ordered list.
 */
package com.vallelix.controller.adapter.delegates

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import com.vallelix.ui.models.CommentUiModel
import com.vallelix.ui.models.TimestampUiModel
import com.vallelix.ui.models.TranslationUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import nl.vallelix.quatra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentDelegateTest {
    /**
     * JUnit builds a new instance for every test, so this list starts empty in each one.
     */
    private val taps = mutableListOf<String>()
    private val comment = CommentUiModel(
        "c1", "u1", "Ann", null, body, anHourAgo, isLiked = true, likersText = "3",
        translation = TranslationUiModel(null, "Hallo", "Dutch"),
    )

    @Test
    fun `a comment shows its author, likes and translation, beside update tiles in one list`() {
        // Both delegates share one list, so each model has to reach the delegate for its own kind.
        val tiles = TileList(
            UpdateTileDelegate(context, strings, dates),
            CommentDelegate(
                context, dates, userClickListener = { taps += "user $it" }, likeClickListener = { taps += "like ${it.eid}" },
                likersClickListener = { taps += "likers ${it.eid}" }, showMoreClickListener = { taps += "more ${it.eid}" },
                horizontalMarginPxOverride = 16,
            ),
        )
        val update = UpdateTileUiModel("m1", "u9", "Cas", null, plainBody, anHourAgo)
        // Position 0 is the update tile, whose header shows its author, Cas.
        assertEquals("Cas", tiles.show(update, comment).text(R.id.messageHeaderTextView))
        // Position 1 selects the comment from the same two models.
        val tile = tiles.show(update, comment, position = 1)

        assertEquals("Ann", tile.text(R.id.messageHeaderTextView))
        assertEquals("3", tile.text(R.id.countersLikesTextView))
        assertTrue(tile.findViewById<android.view.View>(R.id.likeImageButton).isSelected)
        assertTrue(tile.shown(R.id.translationLayout) && tile.shown(R.id.commentLikesDividerTextView))
        assertEquals("Translated from Dutch", tile.text(R.id.translationLabelTextView))
        assertEquals("Hallo", tile.text(R.id.translationBodyHtmlTextView))
        // The left padding equals the horizontalMarginPxOverride of 16 given above.
        assertEquals(16, tile.findViewById<android.view.View>(R.id.commentRowContainer).paddingLeft)

        tile.tap(R.id.messageHeaderTextView)
        tile.tap(R.id.likeImageButton)
        tile.tap(R.id.countersLikesTextView)
        tile.tap(R.id.message_read_more_text)
        // The user listener receives the author's id, u1. The other three receive the comment and
        // report its eid, c1.
        assertEquals(listOf("user u1", "like c1", "likers c1", "more c1"), taps)
    }

    @Test
    fun `deleted, failed, locked and unliked comments each rebind from the last one`() {
        // One delegate and one reused list, so each show below goes through a tile that already
        // holds the previous comment.
        val tiles = TileList(CommentDelegate(context, dates))
        tiles.show(comment)

        // Marking the comment deleted and dropping its translation must hide the like controls,
        // read-more link, embed and translation left from the first bind.
        val deleted = tiles.show(comment.copy(isDeleted = true, translation = null))
        assertEquals(context.getString(R.string.COMMENT_DELETED), deleted.text(R.id.message_body_text))
        listOf(R.id.likeImageButton, R.id.countersLikesTextView, R.id.commentLikesDividerTextView, R.id.message_read_more_text,
            R.id.message_embed_layout, R.id.translationLayout).forEach { assertFalse(deleted.shown(it)) }

        // Posting failed, with no likers text and a null timestamp; the lock does not stop the
        // body from rendering.
        val failed = tiles.show(comment.copy(isPostingFailed = true, isLocked = true, likersText = null, timestamp = TimestampUiModel(null)))
        val header = failed.findViewById<TextView>(R.id.messageHeaderTextView).text as Spanned
        assertEquals(context.getString(R.string.POST_MESSAGE_TEXT_FAILED), header.toString())
        // The failed-post header carries exactly one StyleSpan, and it is bold.
        assertEquals(Typeface.BOLD, header.getSpans(0, header.length, StyleSpan::class.java).single().style)
        assertEquals("Hello Bo, see this", failed.text(R.id.message_body_text))
        listOf(R.id.likeImageButton, R.id.countersLikesTextView, R.id.commentLikesDividerTextView, R.id.messageTimestampTextView)
            .forEach { assertFalse(failed.shown(it)) }

        // Only isLiked differs from the first comment. The like controls hidden by the failed bind
        // come back, but the button is no longer selected.
        val live = tiles.show(comment.copy(isLiked = false))
        assertTrue(live.shown(R.id.likeImageButton) && live.shown(R.id.countersLikesTextView))
        assertFalse(live.findViewById<android.view.View>(R.id.likeImageButton).isSelected)
    }
}
