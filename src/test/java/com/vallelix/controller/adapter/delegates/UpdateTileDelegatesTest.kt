/*
 * Drives UpdateTileDelegate and AppUpdateTileDelegate through a TileList and checks what an update
 * tile shows and which listener each view or link reaches. Most listeners add a string that names
 * the action and the message or user id. The attachment listener adds the attachment itself. One
 * list comparison therefore checks both which calls happen and their order. The first test then
 * rebinds the same row with a sparse model, to check that nothing of the richer model stays
 * visible.
 */
package com.vallelix.controller.adapter.delegates

import android.widget.LinearLayout
import android.widget.TextView
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.BubbleUiModel
import com.vallelix.ui.models.InteractionsUiModel
import com.vallelix.ui.models.PinUiModel
import com.vallelix.ui.models.TimestampUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import nl.vallelix.quatra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTileDelegatesTest {
    /**
     * Typed as Any because the file attachment is added as the model object, not as a string.
     */
    private val taps = mutableListOf<Any>()
    private val image = AttachmentUiModel.Image("https://example.org/a.png", null, "a.png")
    /**
     * Two images, so the slider listener reports a size of 2.
     */
    private val slider = AttachmentUiModel.Slider(listOf(image, image.copy(name = "b.png")))
    private val file = AttachmentUiModel.File("https://example.org/f.pdf", "f.pdf", "application/pdf")

    private val update = UpdateTileUiModel(
        "m1", "u1", "Ann", null, body, anHourAgo, recipientsName = "Sales",
        bubble = BubbleUiModel("Announcement"), interactions = InteractionsUiModel(true, 2, 1),
        attachments = listOf(slider, file), pin = PinUiModel("Cas"),
    )

    /**
     * Each call builds a new delegate with the same listeners, so both tests record into this
     * instance's taps.
     */
    private fun updateDelegate() = UpdateTileDelegate(
        context, strings, dates,
        messageClickListener = { taps += "open ${it.eid}" },
        userClickListener = { taps += "user $it" },
        recipientsClickListener = { taps += "recipients ${it.eid}" },
        likeClickListener = { taps += "like ${it.eid}" },
        likersClickListener = { taps += "likers ${it.eid}" },
        commentClickListener = { taps += "comment ${it.eid}" },
        attachmentClickListener = { taps += it },
        sliderAttachmentClickListener = { s, i -> taps += "slide $i of ${s.attachments.size}" },
        urlClickListener = { taps += "url $it" },
    )

    @Test
    fun `an update tile shows its model, reports each tap and leaves nothing on rebind`() {
        val tiles = TileList(updateDelegate())
        val tile = tiles.show(update)

        val header = tile.findViewById<TextView>(R.id.messageHeaderTextView)
        // The header joins the author's name and the recipients' name with a separator character.
        // Each part is a link that is tapped below.
        assertEquals("Ann \u25B8 Sales", header.text.toString())
        assertEquals("Announcement", tile.text(R.id.bubbleTitleTextView))
        assertEquals("2 likes", tile.text(R.id.countersLikesTextView))
        assertEquals("1 comment", tile.text(R.id.countersCommentsTextView))
        assertTrue(tile.findViewById<android.view.View>(R.id.likeImageButton).isSelected)
        assertTrue(tile.shown(R.id.message_read_more_text) && tile.shown(R.id.isEditedTextView))
        // A body marked as truncated goes with a limit of five lines on the body text.
        assertEquals(5, tile.findViewById<TextView>(R.id.message_body_text).maxLines)
        // The displayed text keeps only the words of the HTML body, and its two anchors stay as
        // clickable spans.
        assertEquals("Hello Bo, see this", tile.text(R.id.message_body_text))
        assertEquals("Pinned by Cas", tile.text(R.id.pinnerNameTextView))
        assertFalse(tile.shown(R.id.pinMoreIcon))
        val embeds = tile.findViewById<LinearLayout>(R.id.message_embed_layout)
        // One child per attachment: the slider and the file.
        assertEquals(2, embeds.childCount)

        tapLink(header, "Ann")
        tapLink(header, "Sales")
        tapLink(tile.findViewById(R.id.message_body_text), "Bo")
        tapLink(tile.findViewById(R.id.message_body_text), "this")
        tile.tap(R.id.likeImageButton)
        tile.tap(R.id.countersLikesTextView)
        tile.tap(R.id.commentImageButton)
        tile.tap(R.id.message_read_more_text)
        tile.tap(R.id.messageAvatarImageView)
        (embeds.getChildAt(0) as LinearLayout).getChildAt(1).performClick()
        // The tap above hit the second view in the slider's row, which reports slide index 1 of 2.
        // This tap hits the file, which reaches the attachment listener as the model itself.
        embeds.getChildAt(1).performClick()
        // Both the author link and the avatar reach the user listener with u1. The anchor with a
        // user: target reaches it with u2. Read more goes to the message listener.
        assertEquals(
            listOf("user u1", "recipients m1", "user u2", "url https://example.org", "like m1", "likers m1", "comment m1",
                "open m1", "user u1", "slide 1 of 2", file),
            taps
        )

        // The positional arguments leave out the recipients, bubble, interactions, attachments and
        // pin, and set the author state to ANONYMIZED.
        val plain = UpdateTileUiModel("m1", "u1", "Ann", null, plainBody, TimestampUiModel(null), AuthorState.ANONYMIZED)
        val rebound = tiles.show(plain)
        assertEquals("Ann", rebound.text(R.id.messageHeaderTextView))
        // Most of these showed for the first model. All of them must be hidden after the rebind,
        // so binding has to reset them rather than keep the old state.
        listOf(R.id.bubbleTitleLinearLayout, R.id.pinInfoContainer, R.id.message_embed_layout, R.id.countersLinearLayout,
            R.id.message_read_more_text, R.id.isEditedTextView, R.id.messageTimestampTextView, R.id.message_footer_locked_layout)
            .forEach { assertFalse(rebound.shown(it)) }
        assertFalse(rebound.findViewById<android.view.View>(R.id.likeImageButton).isSelected)

        taps.clear()
        // For an anonymized author the avatar tap calls no listener and shows a toast instead.
        rebound.tap(R.id.messageAvatarImageView)
        assertEquals(emptyList<Any>(), taps)
        assertEquals(context.getString(R.string.CONVERSATION_DELETED_USER_BANNER), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `an app update tile sends avatar taps to the app, shows its locked footer and shares the list with updates`() {
        // With isLocked true and hasOptions false, the tile is expected to show the locked footer
        // and hide the options button.
        val appUpdate = AppUpdateTileUiModel("a1", "app7", "Payroll", null, plainBody, anHourAgo, isLocked = true, hasOptions = false)
        val tiles = TileList(
            updateDelegate(),
            AppUpdateTileDelegate(context, strings, dates, appClickListener = { taps += "app $it" }, userClickListener = { taps += "user $it" }),
        )
        // Both delegates serve one adapter, so each item gets the tile for its own type. The
        // second call returns the row at position 1.
        tiles.show(update, appUpdate)
        val tile = tiles.show(update, appUpdate, position = 1)

        assertEquals("Payroll", tile.text(R.id.messageHeaderTextView))
        assertTrue(tile.shown(R.id.message_footer_locked_layout))
        assertFalse(tile.shown(R.id.messageFooterLinearLayout) || tile.shown(R.id.headerOptionsCompatImageButton))
        assertEquals(context.getString(R.string.MESSAGE_LOCKED), tile.text(R.id.message_footer_locked_text))
        tile.tap(R.id.messageAvatarImageView)
        // The avatar of an app update reaches the app listener with the app id, and
        // userClickListener is not called.
        assertEquals(listOf<Any>("app app7"), taps)
    }
}
