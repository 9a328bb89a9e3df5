/*
 * Robolectric tests for NewsTileDelegate and PollTileDelegate. The news test binds a full news
 * item, then rebinds it with no image, badge, acknowledgement or pin and an anonymized author. It
 * checks what hides and that the author tap then shows a toast instead of reaching the listener.
 * The poll test lays out the answers list to read each row's share and vote mark, then records
 * votes, retractions, opening and the recipients link in tap order.
 */
package com.vallelix.controller.adapter.delegates

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.ui.models.AckStatus
import com.vallelix.ui.models.AnswerUiModel
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.models.PinUiModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.TimestampUiModel
import nl.vallelix.quatra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsAndPollTileDelegateTest {
    private val taps = mutableListOf<String>()

    @Test
    fun `a news tile shows title, author, image, badge and acknowledgement and reports its taps`() {
        // Every optional part is present: header image, recipients badge, required acknowledgement
        // and a pin.
        val news = NewsTileUiModel(
            "n1", "Quarterly results", "u1", "Ann", null, body, anHourAgo, headerImageUrl = "https://example.org/h.png",
            recipientsBadge = "Finance", ackStatus = AckStatus.REQUIRED, pin = PinUiModel("Cas"),
        )
        val tiles = TileList(
            NewsTileDelegate(
                context, strings, dates, userClickListener = { taps += "user $it" },
                recipientsClickListener = { taps += "recipients ${it.eid}" }, likeClickListener = { taps += "like ${it.eid}" },
            )
        )
        val tile = tiles.show(news)

        assertEquals("Quarterly results", tile.text(R.id.message_news_title_text_view))
        assertEquals("Ann", tile.text(R.id.author_header))
        assertEquals("Finance", tile.text(R.id.recipientLabelTextView))
        // REQUIRED shows the acknowledgement-required string in the included acknowledgement view.
        assertEquals(context.getString(R.string.NEWS_ACK_REQUIRED), tile.text(R.id.ackNewsTextView))
        // A pin shows the pin info, but the more icon stays hidden.
        assertTrue(tile.shown(R.id.headerImageView) && tile.shown(R.id.pinInfoContainer))
        assertFalse(tile.shown(R.id.pinMoreIcon))
        tile.tap(R.id.author_header)
        tile.tap(R.id.recipientLabelTextView)
        tile.tap(R.id.likeImageButton)
        // The user listener gets the author id; the recipients and like listeners report the news
        // eid.
        assertEquals(listOf("user u1", "recipients n1", "like n1"), taps)

        // The same tile is rebound with every optional part removed and the author anonymized.
        val rebound = tiles.show(news.copy(authorState = AuthorState.ANONYMIZED, headerImageUrl = null, recipientsBadge = null,
            ackStatus = AckStatus.NONE, pin = null))
        listOf(R.id.headerImageView, R.id.recipientLabelTextView, R.id.ackNewsLabelLayout, R.id.pinInfoContainer)
            .forEach { assertFalse(rebound.shown(it)) }
        rebound.tap(R.id.author_header)
        // The anonymized author's tap never reaches the user listener, so only the three earlier
        // taps remain; a toast with the deleted-user banner text appears instead.
        assertEquals(3, taps.size)
        assertEquals(context.getString(R.string.CONVERSATION_DELETED_USER_BANNER), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `a poll tile lists its answers with their shares and reports votes and retractions`() {
        val poll = PollTileUiModel(
            "p1", "Lunch?", "u1", "Ann", null, body, TimestampUiModel(1L, isEnded = true),
            listOf(AnswerUiModel("a1", "Pizza", 3, isVotedByMe = false), AnswerUiModel("a2", "Soup", 1, isVotedByMe = true)),
            recipientsName = "Team",
        )
        // The answer listener receives the poll eid, the answer eid and whether the tap retracts a
        // vote.
        val tiles = TileList(PollTileDelegate(context, strings, dates, answerClickListener = { p, a, retract -> taps += "$p $a $retract" },
            messageClickListener = { taps += "open ${it.eid}" }, recipientsClickListener = { taps += "recipients ${it.eid}" }))
        val tile = tiles.show(poll)

        assertEquals("Lunch?", tile.text(R.id.messageTitleTextView))
        // The header joins the author, Ann, and the recipients, Team, with a separator character.
        assertEquals("Ann \u25B8 Team", tile.text(R.id.messageHeaderTextView))
        // An ended timestamp shows the ended label.
        assertTrue(tile.shown(R.id.isEndedTextView))
        val answers = tile.findViewById<RecyclerView>(R.id.answersRecyclerView)
        // RecyclerView creates its rows only in a layout pass, so it is measured and laid out by
        // hand before its view holders are read.
        answers.measure(0, 0)
        answers.layout(0, 0, 1000, 1000)
        val rows = (0 until 2).map { answers.findViewHolderForAdapterPosition(it)!!.itemView }
        // Pizza has 3 of the 4 votes and Soup has 1, so the shares are 75% and 25%.
        assertEquals(listOf("Pizza 75%", "Soup 25%"), rows.map { "${it.text(R.id.answerTitleTextView)} ${it.text(R.id.answerPercentTextView)}" })
        // The voted mark shows only on the answer with isVotedByMe set.
        assertEquals(listOf(false, true), rows.map { it.shown(R.id.userHasVotedImageView) })
        rows[0].tap(R.id.answerButton)
        rows[1].tap(R.id.answerButton)
        tile.tap(R.id.openPollDetailsButton)
        tapLink(tile.findViewById<TextView>(R.id.messageHeaderTextView), "Team")
        // The retract flag follows isVotedByMe: Pizza reports false and the already voted Soup
        // reports true. The Team link in the header reaches the recipients listener.
        assertEquals(listOf("p1 a1 false", "p1 a2 true", "open p1", "recipients p1"), taps)

        // A title of only spaces counts as blank and hides the title view.
        assertFalse(tiles.show(poll.copy(title = "  ")).shown(R.id.messageTitleTextView))
    }
}
