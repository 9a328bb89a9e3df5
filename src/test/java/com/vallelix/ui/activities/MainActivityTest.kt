/*
 * Exercises the main screen's timeline end to end on Robolectric against a seeded stub server. The
 * activity is launched while the test instance is built, and the init block waits for the first
 * rows. tile scrolls a message into view and returns its row, and serverMessage fetches the
 * message back over HTTP so that tests check what the server stored, not only what the tile shows.
 * The tests tap tiles, the pinned carousel and the options, then check the tiles, the started
 * intents and the server's state.
 */
package com.vallelix.ui.activities

import android.Manifest
import android.app.DownloadManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.vallelix.controller.adapter.delegates.tapLink
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.feature.news.detail.NewsDetailActivity
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.find
import com.vallelix.pickOption
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.pinning.PinnedItemsUiModel
import nl.vallelix.quatra.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import stubserver.launchMainActivity
import stubserver.seed
import stubserver.waitFor

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = StubServer(seed())
    /**
     * The controller is kept alongside the activity so that a started intent can be handed back to
     * it through newIntent.
     */
    private val main = launchMainActivity(server)
    private val activity = main.get()
    private val timeline get() = activity.findViewById<RecyclerView>(R.id.timelineRecyclerView)

    init {
        // Elvis binds tighter than >, so this stays false while the list or its adapter is still
        // missing.
        waitFor { timeline?.adapter?.itemCount ?: 0 > 0 }
    }

    @After
    fun stop() = server.shutdown()

    private fun items() = (timeline.adapter as com.vallelix.controller.adapter.DelegatableAdapter).items

    /** The tile of a message, scrolled into view. */
    private fun tile(eid: String): View {
        val position = items().indexOfFirst { it is Message && it.eid == eid }
        // This screen has the default size, so a tile lower down has to be scrolled to and bound
        // before its view holder exists.
        timeline.scrollToPosition(position)
        waitFor { timeline.findViewHolderForAdapterPosition(position) != null }
        return timeline.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Makes a real HTTP call to the stub server on the test thread and parses the response body as
     * a JSON object.
     */
    private fun serverMessage(eid: String) = JsonParser.parseString(
        OkHttpClient().newCall(Request.Builder().url(server.url() + "api/networks/n1/messages/$eid").build()).execute().body!!.string()
    ).asJsonObject

    private fun percents(poll: View): List<String> {
        val answers = poll.findViewById<RecyclerView>(R.id.answersRecyclerView)
        // Reads one percent label per answer; every answer row must be bound, or the !! throws.
        return (0 until answers.adapter!!.itemCount).map {
            answers.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.answerPercentTextView).text.toString()
        }
    }

    private fun answer(poll: View, index: Int) =
        poll.findViewById<RecyclerView>(R.id.answersRecyclerView).findViewHolderForAdapterPosition(index)!!.itemView

    @Test
    fun `the start shows the seeded timeline with the pinned carousel on top and every kind of tile`() {
        val kinds = items().map { it::class }
        // The carousel comes first, then one tile per seeded message from m1 to m6 in order, with
        // m5 as the app update.
        assertEquals(
            listOf(PinnedItemsUiModel::class, UpdateTileUiModel::class, NewsTileUiModel::class, PollTileUiModel::class,
                EventTileUiModel::class, AppUpdateTileUiModel::class, UpdateTileUiModel::class),
            kinds
        )
        // In this seed only m1 and m2 are pinned.
        assertEquals(listOf("m1", "m2"), (items()[0] as PinnedItemsUiModel).pinnedMessages.map { it.eid })
        assertEquals("Quarterly results", tile("m2").findViewById<TextView>(R.id.message_news_title_text_view).text.toString())
        assertEquals("Summer party", tile("m4").findViewById<TextView>(R.id.headerTitleTextView).text.toString())
        assertEquals("Payroll", tile("m5").findViewById<TextView>(R.id.messageHeaderTextView).text.toString())
    }

    @Test
    fun `tapping a poll answer votes, and tapping it again retracts the vote`() {
        // Worked numbers: votes of 2 and 0 show as 100% and 0%; a vote for the second answer makes
        // 2 and 1 out of 3, shown as 67% and 33%.
        assertEquals(listOf("100%", "0%"), percents(tile("m3")))
        answer(tile("m3"), 1).performClick()
        waitFor { percents(tile("m3")) == listOf("67%", "33%") }
        assertEquals(listOf(2, 1), serverMessage("m3").getAsJsonArray("answers").map { it.asJsonObject["votes"].asInt })

        // A second tap on the answer already voted for retracts the vote, which brings the counts
        // back to 2 and 0.
        answer(tile("m3"), 1).performClick()
        waitFor { percents(tile("m3")) == listOf("100%", "0%") }
        assertEquals(false, serverMessage("m3").getAsJsonArray("answers")[1].asJsonObject["isVotedByMe"].asBoolean)
    }

    @Test
    fun `like toggles on the server and the tile, and an event answer changes its highlight`() {
        tile("m1").findViewById<View>(R.id.likeImageButton).performClick()
        waitFor { tile("m1").findViewById<View>(R.id.likeImageButton).isSelected }
        // The tile counts 2 likes before the tap, so the like makes 3; the second tap brings the
        // server's count back to 2.
        assertEquals("3 likes", tile("m1").findViewById<TextView>(R.id.countersLikesTextView).text.toString())
        assertEquals(true, serverMessage("m1")["isLiked"].asBoolean)
        tile("m1").findViewById<View>(R.id.likeImageButton).performClick()
        waitFor { !tile("m1").findViewById<View>(R.id.likeImageButton).isSelected }
        assertEquals(2, serverMessage("m1")["likesCount"].asInt)

        val maybe = ContextCompat.getColor(activity, R.color.event_maybe)
        tile("m4").findViewById<View>(R.id.rsvpMaybeLinearLayout).performClick()
        // The Maybe label takes the event_maybe colour once that answer is chosen.
        waitFor { tile("m4").findViewById<TextView>(R.id.rsvpMaybeTextView).currentTextColor == maybe }
        assertEquals("MAYBE", serverMessage("m4").getAsJsonObject("event")["myResponse"].asString)
    }

    @Test
    fun `an author opens the user screen and the likers the user list`() {
        tile("m6").findViewById<View>(R.id.messageAvatarImageView).performClick()
        val user = shadowOf(activity).nextStartedActivity
        assertEquals(UserActivity::class.java.name, user.component!!.className)
        // m6's author is u1 in network n1.
        assertEquals(listOf("n1", "u1"), listOf(user.getStringExtra(UserActivity.EXTRA_NETWORK_EID), user.getStringExtra(UserActivity.EXTRA_USER_EID)))

        tile("m6").findViewById<View>(R.id.countersLikesTextView).performClick()
        val likers = shadowOf(activity).nextStartedActivity
        assertEquals(UserListActivity::class.java.name, likers.component!!.className)
        assertEquals("m6", likers.getStringExtra(UserListActivity.EXTRA_MESSAGE_EID))
        // Opening the likers leaves the counter visible on the tile.
        assertTrue(tile("m6").findViewById<View>(R.id.countersLikesTextView).visibility == View.VISIBLE)
    }

    @Test
    fun `a tile's options and the pinned page's more icon open the options sheet, whose choice reaches the server`() {
        assertTrue(tile("m1").findViewById<View>(R.id.headerOptionsCompatImageButton).isShown)
        // The app update m5 has no options button, while m1 does.
        assertTrue(!tile("m5").findViewById<View>(R.id.headerOptionsCompatImageButton).isShown)
        tile("m1").findViewById<View>(R.id.headerOptionsCompatImageButton).performClick()
        activity.pickOption("Turn notifications on")
        // server.state is the stub's live JSON; subscribers may be absent before the choice, hence
        // the safe call.
        waitFor { server.state.find("messages", "m1").getAsJsonArray("subscribers")?.size() == 1 }
        tile("m2").findViewById<View>(R.id.headerOptionsCompatImageButton).performClick()
        activity.pickOption("Translate")
        // Translate opens the news screen instead of translating in place, so that screen is built
        // from the started intent; the stub's translation is the body in capitals.
        val news = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { news.findViewById<TextView>(R.id.translationBodyHtmlTextView).text.toString() == "SALES GREW BY 12% THIS QUARTER." }
        // The carousel is the first row, so the list scrolls back to the top.
        timeline.scrollToPosition(0)
        waitFor { timeline.findViewHolderForAdapterPosition(0) != null }
        // A ViewPager2's first child is its inner RecyclerView, and its first page is m1.
        val pager = timeline.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewPager2>(R.id.pinnedItemsViewPager)
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.pinMoreIcon).performClick()
        activity.pickOption("Report message")
        waitFor { server.state.getAsJsonArray("reports")?.size() == 1 }
    }

    @Test
    fun `recipients and a link in a body open what the app has for them`() {
        // tapLink taps the clickable span with that text inside the header.
        tapLink(tile("m1").findViewById(R.id.messageHeaderTextView), "Everyone")
        assertEquals("m1", shadowOf(activity).nextStartedActivity.getStringExtra(UserListActivity.EXTRA_RECIPIENTS_OF))
        tapLink(tile("m1").findViewById(R.id.message_body_text), "the welcome page")
        // Each poll pops the next started intent, and once one exists it is handed to the main
        // screen as a new intent; the page the link leads to then shows inside this screen.
        waitFor { shadowOf(activity).nextStartedActivity?.let(main::newIntent) != null }
        waitFor { activity.findViewById<TextView>(R.id.page)?.text?.startsWith("Read the guide") == true }
    }

    @Test
    fun `attachments open the image viewer, a browser and the video screen, and a file downloads once storage is allowed`() {
        // A lambda, so m6's embed layout is looked up again on each use, since tile may scroll and
        // rebind.
        val embeds = { tile("m6").findViewById<ViewGroup>(R.id.message_embed_layout) }
        // Child 0 is the image, child 2 a link whose browser intent has no component, and child 3
        // the video; child 1, the file, is checked below.
        listOf(0 to FullscreenImageActivity::class.java.name, 2 to null, 3 to VideoActivity::class.java.name).forEach { (index, screen) ->
            embeds().getChildAt(index).performClick()
            assertEquals(screen, shadowOf(activity).nextStartedActivity.component?.className)
        }
        embeds().getChildAt(1).performClick()
        // The first tap on the file only asks for storage permission; the second tap, after the
        // grant, enqueues one download.
        waitFor { shadowOf(activity).lastRequestedPermission != null }
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        embeds().getChildAt(1).performClick()
        waitFor { shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount == 1 }
    }
}
