/*
 * Drives PollDetailActivity against a seeded StubServer that holds a poll p1 by the signed-in
 * user. It checks display, voting, comments, likes and each sheet option, both on screen and in
 * server.state. Tests change the server's JSON directly, then pull to refresh or tap, and wait
 * with waitFor until the screen catches up. The answer, percents and comments helpers read views
 * straight from the two RecyclerViews, so they only see rows that are laid out.
 */
package com.vallelix.feature.poll

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vallelix.add
import com.vallelix.chooseOption
import com.vallelix.controller.adapter.delegates.tapLink
import com.vallelix.feature.compose.poll.ComposePollActivity
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.find
import com.vallelix.isShown
import com.vallelix.pull
import com.vallelix.seedWith
import com.vallelix.startScreen
import com.vallelix.text
import com.vallelix.ui.activities.EditHistoryActivity
import nl.vallelix.vallelix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.waitFor

/** The start's seed and a poll of the signed-in user, pinned and edited, with a comment. */
@RunWith(RobolectricTestRunner::class)
class PollDetailActivityTest {
    /**
     * p1 has five answers, of which only the first three carry a votes array. It also has one
     * like, an edited flag, a pin and one comment.
     */
    private val server = StubServer(seedWith {
        add("messages", """{"eid": "p1", "networkEid": "n1", "type": "POLL", "authorEid": "u1", "recipients": "Everyone",
            "title": "Team day?", "body": "Pick a day, <a href=\"user:u3\">Cas</a>", "createdAt": 1765700000000, "isEdited": true, "pinnedBy": "u2", "likes": ["u3"],
            "answers": [{"eid": "a1", "text": "Monday", "votes": ["u2"]}, {"eid": "a2", "text": "Friday", "votes": []},
            {"eid": "a3", "text": "Tuesday", "votes": []}, {"eid": "a4", "text": "Wednesday"}, {"eid": "a5", "text": "Thursday"}],
            "comments": [{"eid": "p1c1", "authorEid": "u2", "body": "Friday please", "createdAt": 1765700600000}]}""")
    })

    @After
    fun stop() = server.shutdown()

    /**
     * Also waits until the title is filled in, so the poll has loaded before a test touches it.
     */
    private fun open(eid: String) = startScreen<PollDetailActivity>(server) {
        PollDetailActivity.getStartIntent(it, "n1", eid, false)
    }.also { poll -> waitFor { poll.text(R.id.messageTitleTextView).isNotEmpty() } }

    /**
     * A getter that returns a lookup function, so each message(eid) call reads the current JSON
     * object from server.state.
     */
    private val message get() = { eid: String -> server.state.find("messages", eid) }

    /**
     * The !! throws when the answer at index has no laid-out holder, as with answers hidden before
     * the more button is tapped.
     */
    private fun PollDetailActivity.answer(index: Int) =
        findViewById<RecyclerView>(R.id.answersRecyclerView).findViewHolderForAdapterPosition(index)!!.itemView

    /**
     * Percent texts of the first two answers. With one vote on Monday they read 100% and 0%. A
     * second vote on Friday makes them 50% and 50%.
     */
    private fun PollDetailActivity.percents() = (0..1).map { answer(it).findViewById<TextView>(R.id.answerPercentTextView).text.toString() }

    /**
     * Uses the attached child views, not the adapter, so a comment counts only once its row is
     * laid out.
     */
    private fun PollDetailActivity.comments() = findViewById<RecyclerView>(R.id.commentsRecycler).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.message_body_text).text.toString() }
    }

    @Test
    fun `the poll shows with its comments, is recorded read, and a pull reloads both`() {
        val poll = open("p1")
        waitFor { poll.comments().isNotEmpty() }
        // The counters use the singular wording for one like and one comment.
        assertEquals(listOf("Team day?", "Pick a day, Cas", "Ann Berg \u25B8 Everyone", "1 like", "1 comment", "Pinned by Bo Jansen"),
            listOf(R.id.messageTitleTextView, R.id.message_body_text, R.id.messageHeaderTextView, R.id.countersLikesTextView,
                R.id.countersCommentsTextView, R.id.pinnerNameTextView).map { poll.text(it) })
        // Monday holds the only vote so far.
        assertEquals(listOf("100%", "0%"), poll.percents())
        assertTrue(poll.findViewById<View>(R.id.isEditedTextView).isShown && poll.findViewById<View>(R.id.messageTimestampTextView).isShown)
        assertEquals(listOf("Friday please"), poll.comments())
        assertTrue(message("p1").getAsJsonArray("readBy").any { it.asString == "u1" })
        tapLink(poll.findViewById(R.id.message_body_text), "Cas")
        waitFor { shadowOf(poll).nextStartedActivity?.getStringExtra(UserActivity.EXTRA_USER_EID) == "u3" }

        // A vote by u3 on the second answer and a second comment are added straight on the server.
        // The pull below must bring both onto the screen.
        message("p1").getAsJsonArray("answers")[1].asJsonObject.getAsJsonArray("votes").add("u3")
        message("p1").add("comments", """{"eid": "p1c2", "authorEid": "u3", "body": "Monday", "createdAt": 1765700700000}""")
        poll.findViewById<SwipeRefreshLayout>(R.id.pollDetailSwipeRefreshLayout).pull()
        waitFor { poll.percents() == listOf("50%", "50%") && poll.comments().size == 2 }
        // The refresh indicator is off again once the reload has finished.
        assertEquals(false, poll.findViewById<SwipeRefreshLayout>(R.id.pollDetailSwipeRefreshLayout).isRefreshing)
    }

    @Test
    fun `a vote counts, a tap on the voted answer retracts it once confirmed, and the answers left out show`() {
        val poll = open("p1")
        // u1 votes for Friday, so each of the first two answers has one of the two votes.
        poll.answer(1).performClick()
        waitFor { poll.percents() == listOf("50%", "50%") }
        // Tapping the answer already voted for asks for confirmation. Only the positive button
        // retracts the vote.
        poll.answer(1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { poll.percents() == listOf("100%", "0%") }
        assertEquals(0, message("p1").getAsJsonArray("answers")[1].asJsonObject.getAsJsonArray("votes").size())
        val more = poll.findViewById<View>(R.id.openPollDetailsButton)
        val answers = poll.findViewById<RecyclerView>(R.id.answersRecyclerView)
        // Only three of the five answers are listed until the more button is tapped.
        assertTrue(more.isShown && answers.adapter!!.itemCount == 3)
        more.performClick()
        // After the tap, the fifth answer is laid out and the button is hidden.
        waitFor { answers.findViewHolderForAdapterPosition(4) != null && !more.isShown }
        poll.answer(4).performClick()
        // A vote on the fifth answer, which had no votes array in the seed, marks that row as
        // selected.
        waitFor { poll.answer(4).isSelected }
    }

    @Test
    fun `like, likers, the comment composer and the author`() {
        // m3 comes from the start's seed. Its author is u3, and its one like is not u1's.
        val poll = open("m3")
        val input = poll.findViewById<EditText>(R.id.commentContentEditText)
        poll.findViewById<View>(R.id.commentImageButton).performClick()
        // The comment button focuses the input and opens the soft keyboard.
        assertTrue(input.hasFocus() && shadowOf(poll.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        input.setText("Soup for me")
        poll.findViewById<View>(R.id.commentSendButton).performClick()
        waitFor { poll.comments() == listOf("Soup for me") && poll.text(R.id.countersCommentsTextView) == "1 comment" }

        // Liking and then unliking moves the counter to 2 likes and back to 1, after which the
        // server no longer lists u1.
        poll.findViewById<View>(R.id.likeImageButton).performClick()
        waitFor { poll.findViewById<View>(R.id.likeImageButton).isSelected && poll.text(R.id.countersLikesTextView) == "2 likes" }
        poll.findViewById<View>(R.id.likeImageButton).performClick()
        waitFor { !poll.findViewById<View>(R.id.likeImageButton).isSelected && poll.text(R.id.countersLikesTextView) == "1 like" }
        assertTrue(message("m3").getAsJsonArray("likes").none { it.asString == "u1" })

        // The likes counter opens the list of likers for this message.
        poll.findViewById<View>(R.id.countersLikesTextView).performClick()
        assertEquals("m3", shadowOf(poll).nextStartedActivity.getStringExtra(UserListActivity.EXTRA_MESSAGE_EID))
        poll.findViewById<View>(R.id.messageAvatarImageView).performClick()
        assertEquals("u3", shadowOf(poll).nextStartedActivity.getStringExtra(UserActivity.EXTRA_USER_EID))

        // Once the author is anonymized on the server and the poll reloads, the header is
        // disabled. An avatar tap then only shows a toast and starts nothing.
        server.state.find("users", "u3").addProperty("isAnonymized", true)
        poll.findViewById<SwipeRefreshLayout>(R.id.pollDetailSwipeRefreshLayout).pull()
        waitFor { !poll.findViewById<View>(R.id.messageHeaderTextView).isEnabled }
        poll.findViewById<View>(R.id.messageAvatarImageView).performClick()
        assertEquals(poll.getString(R.string.CONVERSATION_DELETED_USER_BANNER), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(poll).nextStartedActivity)
    }

    @Test
    fun `each option of the sheet reaches the server and the screen follows`() {
        val poll = open("p1")
        // Reads the current p1 on each call, like message does.
        val options = { server.state.find("messages", "p1") }
        poll.chooseOption("Turn notifications on")
        waitFor { options().getAsJsonArray("subscribers")?.size() == 1 }
        poll.chooseOption("Turn notifications off")
        waitFor { options().getAsJsonArray("subscribers").size() == 0 }
        poll.chooseOption("Turn comments off")
        waitFor { options()["isCommentable"]?.asBoolean == false }
        poll.chooseOption("Turn comments on")
        waitFor { options()["isCommentable"].asBoolean }
        poll.chooseOption("Lock")
        // Lock and Unlock are checked by which footer shows, not on the server.
        waitFor { poll.findViewById<View>(R.id.message_footer_locked_layout).isShown }
        poll.chooseOption("Unlock")
        waitFor { poll.findViewById<View>(R.id.messageFooterLinearLayout).isShown }
        poll.chooseOption("End poll")
        waitFor { poll.findViewById<View>(R.id.isEndedTextView).isShown }
        poll.chooseOption("Edit")
        waitFor { shadowOf(poll).peekNextStartedActivity() != null }
        assertEquals(ComposePollActivity::class.java.name, shadowOf(poll).nextStartedActivity.component!!.className)
        poll.chooseOption("Edit history")
        // No wait here, so the start must already be recorded when chooseOption returns.
        assertEquals(EditHistoryActivity::class.java.name, shadowOf(poll).nextStartedActivity.component!!.className)
        poll.chooseOption("Delete")
        // Delete removes p1 from the server and finishes the screen.
        waitFor { poll.isFinishing }
        assertTrue(server.state.getAsJsonArray("messages").none { it.asJsonObject["eid"].asString == "p1" })

        // A second screen, for m3, whose author is another user. The report options are chosen
        // there.
        val other = Robolectric.buildActivity(PollDetailActivity::class.java, PollDetailActivity.getStartIntent(poll, "n1", "m3", false))
            .setup().get()
        other.chooseOption("Report message")
        other.chooseOption("Report user")
        waitFor { server.state.getAsJsonArray("reports")?.size() == 2 }
        // Each report holds a by entry and one other key. The pair made of that key and its value
        // tells a message report from a user report.
        assertEquals(listOf("messageEid" to "m3", "userEid" to "u3"), server.state.getAsJsonArray("reports")
            .map { it.asJsonObject.entrySet().first { e -> e.key != "by" }.let { e -> e.key to e.value.asString } })
    }

    @Test
    fun `a poll that does not load says so, while a failed read mark is passed over`() {
        val poll = startScreen<PollDetailActivity>(server) {
            // A readBy that is not a list makes marking m3 read fail on the server.
            message("m3").addProperty("readBy", "not a list: the server fails to mark it read")
            PollDetailActivity.getStartIntent(it, "n1", "m3", false)
        }
        // Nothing signals the end of the failed read attempt, so the test waits half a second of
        // real time before checking that no snackbar appeared.
        val readTried = System.currentTimeMillis() + 500
        waitFor { System.currentTimeMillis() > readTried }
        assertEquals(null, poll.findViewById<View>(com.google.android.material.R.id.snackbar_text))
        val missing = Robolectric.buildActivity(PollDetailActivity::class.java, PollDetailActivity.getStartIntent(poll, "n1", "m9", false))
            .setup().get()
        // A missing poll, unlike the failed read mark, shows a failure snackbar, and the refresh
        // indicator is stopped.
        waitFor { missing.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text == missing.getString(R.string.ACTION_FAILED) }
        assertEquals(false, missing.findViewById<SwipeRefreshLayout>(R.id.pollDetailSwipeRefreshLayout).isRefreshing)
    }
}
