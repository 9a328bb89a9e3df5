/*
 * Checks the pinned carousel and the timeline tiles of the main screen against a stub server whose
 * seed is edited before launch. The screen is launched while the test instance is built, and the
 * init block waits for timeline rows. The helpers reach a carousel page through the pager's inner
 * RecyclerView and a tile through the message's eid in the adapter items.
 */
package com.vallelix.feature.timeline

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.vallelix.controller.adapter.DelegatableAdapter
import android.os.Looper
import android.view.View
import com.vallelix.ui.models.Message
import com.vallelix.ui.pinning.PinnedPollUiModel
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import nl.vallelix.quatra.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import stubserver.launchMainActivity
import stubserver.seed
import stubserver.waitFor

/** The start's seed with the poll pinned too, and a pinned update that is only an image. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TimelineTest {
    /**
     * Parses the seed, marks m3 as pinned by u2, appends m7 and serializes the result back for the
     * server. m7 is an update with an empty body whose only attachment is an image held inline as
     * a data URL.
     */
    private val server = StubServer(JsonParser.parseString(seed()).asJsonObject.apply {
        val messages = getAsJsonArray("messages")
        // first throws when the seed has no m3, so a changed seed fails here instead of later.
        messages.map { it.asJsonObject }.first { it["eid"].asString == "m3" }.addProperty("pinnedBy", "u2")
        messages.add(JsonParser.parseString("""{"eid": "m7", "networkEid": "n1", "type": "UPDATE", "authorEid": "u2",
            "body": "", "createdAt": 1765700000000, "pinnedBy": "u2", "attachments": [{"type": "image", "name": "plan.png",
            "url": "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAEElEQVR42mNgyIz5D8YwBgA5wgcRH6M1/AAAAABJRU5ErkJggg=="}]}"""))
    }.toString())
    private val activity = launchMainActivity(server).get()
    private val timeline get() = activity.findViewById<RecyclerView>(R.id.timelineRecyclerView)
    private val pager get() = activity.findViewById<ViewPager2>(R.id.pinnedItemsViewPager)

    init {
        // Elvis binds tighter than the comparison, so this reads (itemCount ?: 0) > 0 and stays
        // false while the view or its adapter is missing.
        waitFor { timeline?.adapter?.itemCount ?: 0 > 0 }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * A ViewPager2's first child is its inner RecyclerView; a page that is not bound gives null.
     */
    private fun page(index: Int) = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(index)?.itemView

    /**
     * The tall screen from the qualifiers keeps every tile laid out, so nothing is scrolled here;
     * a tile that is not bound still fails on the !!.
     */
    private fun tile(eid: String) = timeline.findViewHolderForAdapterPosition(
        (timeline.adapter as DelegatableAdapter).items.indexOfFirst { it is Message && it.eid == eid })!!.itemView

    @Test
    fun `a pinned update of only an image shows the image`() {
        // Page 3 is m7, after the pages at 0, 1 and 2 that the last test opens as m1, m2 and m3.
        pager.setCurrentItem(3, false)
        waitFor { page(3)?.findViewById<ImageView>(R.id.pinnedUpdateImageView)?.drawable != null }
    }

    @Test
    fun `the carousel stays on its page when a pinned poll changes`() {
        pager.setCurrentItem(2, false)
        // Votes for the second answer on the timeline's poll tile, not in the carousel, then waits
        // until the carousel's poll model shows the vote.
        tile("m3").findViewById<RecyclerView>(R.id.answersRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { ((pager.adapter as DelegatableAdapter).items[2] as PinnedPollUiModel).answers[1].isVotedByMe }
        // A second of main-looper time lets any delayed work that follows the update run before
        // the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun `a tile, its comment button and a pinned page open the message's screen`() {
        listOf("m3", "m1", "m5", "m2").forEach { eid ->
            tile(eid).performClick()
            tile(eid).findViewById<View>(R.id.commentImageButton).performClick()
        }
        listOf(2, 0, 1).forEach {
            pager.setCurrentItem(it, false)
            waitFor { page(it) != null }
            page(it)!!.performClick()
        }
        // Pops the started intents until none are left. They come out newest first, so the list is
        // reversed into tap order, each intent written as screen, message eid and comment flag.
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.map {
            "${it.component!!.shortClassName.substringAfterLast('.')} ${it.getStringExtra("MESSAGE_EID")} ${it.getBooleanExtra("COMPOSE_COMMENT", false)}"
        }.toList().reversed()
        // Each tile gives two intents, and the comment button's intent has the flag set to true;
        // the pages follow in the order 2, 0, 1.
        assertEquals(listOf("PollDetailActivity m3 false", "PollDetailActivity m3 true", "UpdateDetailActivity m1 false",
            "UpdateDetailActivity m1 true", "UpdateDetailActivity m5 false", "UpdateDetailActivity m5 true", "NewsDetailActivity m2 false",
            "NewsDetailActivity m2 true", "PollDetailActivity m3 false", "UpdateDetailActivity m1 false", "NewsDetailActivity m2 false"), opened)
    }
}
