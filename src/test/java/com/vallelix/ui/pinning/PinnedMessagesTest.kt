/*
 * Robolectric tests of the pinned messages carousel delegate, rendered through TileList with
 * listeners that record each tap and swipe as a string in the taps list. A test shows a
 * PinnedItemsUiModel, picks pages of the ViewPager2 with the page helper, checks their content,
 * the tab indicator and the pager's margins, and finally compares the recorded events in order.
 * The second test varies the pinned update's body and attachments to check which of body text,
 * image, image count or file placeholder each page shows.
 */
package com.vallelix.ui.pinning

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.vallelix.controller.adapter.delegates.TileList
import com.vallelix.controller.adapter.delegates.anHourAgo
import com.vallelix.controller.adapter.delegates.context
import com.vallelix.controller.adapter.delegates.dates
import com.vallelix.controller.adapter.delegates.plainBody
import com.vallelix.controller.adapter.delegates.shown
import com.vallelix.controller.adapter.delegates.strings
import com.vallelix.controller.adapter.delegates.tap
import com.vallelix.controller.adapter.delegates.text
import com.vallelix.ui.models.AnswerUiModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.BodyUiModel
import com.vallelix.ui.models.PinUiModel
import nl.vallelix.quatra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinnedMessagesTest {
    /**
     * Each listener appends one string, so the list shows both which events fired and in what
     * order.
     */
    private val taps = mutableListOf<String>()
    private val pin = PinUiModel("Cas")
    private val image = AttachmentUiModel.Image("https://example.org/a.png", "https://example.org/a-small.png", "a.png")
    /**
     * borderVisible is true here, which gives the update's container a background.
     */
    private val update = PinnedUpdateUiModel("m1", "u1", "Ann", null, BodyUiModel("Read this"), anHourAgo, pin, borderVisible = true)
    private val news = PinnedNewsItemUiModel("n1", "Results", "u2", "Bo", null, anHourAgo, pin, recipientsBadge = "Finance")
    private val poll = PinnedPollUiModel("p1", "Lunch?", "u3", "Di", null, plainBody, anHourAgo, pin,
        listOf(AnswerUiModel("a1", "Pizza", 1, false), AnswerUiModel("a2", "Soup", 3, false)))

    /**
     * Strings are "open eid list page", "swipe list page" and "more eid", so a single list
     * comparison covers every listener's arguments.
     */
    private val tiles = TileList(
        PinnedMessagesContainerDelegate(
            dates, strings,
            pinnedMessageClickListener = { message, listPos, pagePos -> taps += "open ${message.eid} $listPos $pagePos" },
            pinnedItemsSwipeListener = { listPos, pagePos -> taps += "swipe $listPos $pagePos" },
            showMoreClickListener = { taps += "more ${it.eid}" },
        )
    )

    /**
     * The page is selected without animation, then the container is measured at a fixed 1080 px
     * width with free height and laid out, so ViewPager2's inner RecyclerView binds that page. Its
     * first child is that RecyclerView, and the !! fails if the page was not bound.
     */
    private fun page(container: View, index: Int): View {
        val pager = container.findViewById<ViewPager2>(R.id.pinnedItemsViewPager)
        pager.setCurrentItem(index, false)
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        container.layout(0, 0, 1080, container.measuredHeight)
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(index)!!.itemView
    }

    @Test
    fun `the carousel pages through its pinned messages and reports taps and swipes`() {
        val container = tiles.show(PinnedItemsUiModel(listOf(update, news, poll)))
        val tabs = container.findViewById<TabLayout>(R.id.indicatorTabLayout)
        assertTrue(tabs.visibility == View.VISIBLE)
        assertEquals(3, tabs.tabCount)
        val margins = container.findViewById<View>(R.id.pinnedItemsViewPager).layoutParams as LinearLayout.LayoutParams
        // With the tabs shown, the pager has the default margin on top and none at the bottom.
        assertEquals(listOf(context.resources.getDimensionPixelSize(R.dimen.view_default_margin), 0), listOf(margins.topMargin, margins.bottomMargin))

        val updatePage = page(container, 0)
        assertEquals("Read this", updatePage.text(R.id.pinnedUpdateBodyTextView))
        assertEquals("Pinned by Cas", updatePage.text(R.id.pinnerNameTextView))
        assertTrue(updatePage.findViewById<View>(R.id.pinnedUpdateContainer).background != null)
        // A click on the page and on the read full button both open m1; the pin more icon reports
        // "more m1".
        updatePage.performClick()
        updatePage.tap(R.id.readFullButton)
        updatePage.tap(R.id.pinMoreIcon)

        val newsPage = page(container, 1)
        assertEquals("Results", newsPage.text(R.id.message_news_title_text_view))
        assertEquals("Finance", newsPage.text(R.id.recipientLabelTextView))
        // The news item's header options button stays hidden in the carousel.
        assertFalse(newsPage.shown(R.id.headerOptionsCompatImageButton))
        newsPage.tap(R.id.readFullButton)

        val pollPage = page(container, 2)
        assertEquals("Lunch?", pollPage.text(R.id.messageTitleTextView))
        assertEquals(2, pollPage.findViewById<RecyclerView>(R.id.answersRecyclerView).adapter!!.itemCount)
        pollPage.tap(R.id.gradientView)

        // Each page selection records a swipe with list position 0 and that page's index before
        // its taps are recorded.
        assertEquals(listOf("swipe 0 0", "open m1 0 0", "open m1 0 0", "more m1", "swipe 0 1", "open n1 0 1", "swipe 0 2", "open p1 0 2"), taps)

        // With tabsVisible false the indicator hides and the pager gets the small margin on top,
        // start and bottom.
        val single = tiles.show(PinnedItemsUiModel(listOf(news), tabsVisible = false))
        assertFalse(single.shown(R.id.indicatorTabLayout))
        val small = context.resources.getDimensionPixelSize(R.dimen.view_margin_small)
        val newMargins = single.findViewById<View>(R.id.pinnedItemsViewPager).layoutParams as LinearLayout.LayoutParams
        assertEquals(listOf(small, small, small), listOf(newMargins.topMargin, newMargins.marginStart, newMargins.bottomMargin))
        assertEquals(1, single.findViewById<ViewPager2>(R.id.pinnedItemsViewPager).adapter!!.itemCount)
    }

    @Test
    fun `a pinned update without a body shows its first attachment, and a recycled page its body again`() {
        // A blank body of a single space counts as no body, so the single image shows without a
        // body or count.
        val container = tiles.show(PinnedItemsUiModel(listOf(update.copy(body = BodyUiModel(" "), attachments = listOf(image)))))
        val imagePage = page(container, 0)
        assertTrue(imagePage.shown(R.id.pinnedUpdateImageViewContainer))
        assertFalse(imagePage.shown(R.id.pinnedUpdateBodyTextView) || imagePage.shown(R.id.pinnedUpdateImageCount))

        val slider = AttachmentUiModel.Slider(listOf(image, image))
        // A slider shows its first image with the count of its images, here 2.
        val sliderPage = page(tiles.show(PinnedItemsUiModel(listOf(update.copy(body = BodyUiModel(""), attachments = listOf(slider))))), 0)
        assertEquals(context.getString(R.string.NUMBER_OF_IMAGES, 2), sliderPage.text(R.id.pinnedUpdateImageCount))

        val file = AttachmentUiModel.File("https://example.org/f.pdf", "f.pdf", "application/pdf")
        // When the first attachment is a file, the files placeholder replaces the body and no
        // image shows, even though an image follows.
        val filePage = page(tiles.show(PinnedItemsUiModel(listOf(update.copy(body = BodyUiModel(""), attachments = listOf(file, image))))), 0)
        assertEquals(context.getString(R.string.PINNED_UPDATE_FILES_PLACEHOLDER), filePage.text(R.id.pinnedUpdateBodyTextView))
        assertFalse(filePage.shown(R.id.pinnedUpdateImageViewContainer) || filePage.shown(R.id.pinnedUpdateImageCount))

        // A non-blank body wins over an attachment, and with borderVisible false the container has
        // no background.
        val textPage = page(tiles.show(PinnedItemsUiModel(listOf(update.copy(attachments = listOf(image), borderVisible = false)))), 0)
        assertTrue(textPage.shown(R.id.pinnedUpdateBodyTextView))
        assertFalse(textPage.shown(R.id.pinnedUpdateImageViewContainer))
        assertEquals(null, textPage.findViewById<View>(R.id.pinnedUpdateContainer).background)
    }
}
