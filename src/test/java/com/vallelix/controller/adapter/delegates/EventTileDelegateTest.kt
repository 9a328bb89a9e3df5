/*
 * Robolectric tests for EventTileDelegate. The first test binds an active event the user attends,
 * checks date, title, location, likes and the colours of the answer and reminder buttons, and then
 * taps each control. The second binds cancelled, past and active versions one after another to
 * check that each resets what the previous one showed. Listeners append a label to taps, so
 * reported taps are compared as an ordered list.
 */
package com.vallelix.controller.adapter.delegates

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vallelix.module.data.model.domain.HasEventModel.EventResponse
import com.vallelix.ui.models.EventDate
import com.vallelix.ui.models.EventLocation
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.EventTileUiModel.Status
import com.vallelix.ui.models.InteractionsUiModel
import com.vallelix.ui.models.Reminder
import com.vallelix.ui.view.customView.SimpleDateView
import com.vallelix.util.FeatureToggle
import nl.vallelix.quatra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventTileDelegateTest {
    private val taps = mutableListOf<String>()
    /**
     * Active, answered ATTEND, with a reminder that is set and can be changed, an edited location
     * and one like. The tests copy it to reach the other states.
     */
    private val event = EventTileUiModel(
        "e1", "Summer party", EventDate.Simple("JUN", "21"), EventLocation("Hall A", isEdited = true),
        Status.Active(EventResponse.ATTEND), FeatureToggle.Enabled(Reminder(canSetReminder = true, isReminderActive = true)),
        recipientsBadge = "Everyone", interactions = InteractionsUiModel(likesCount = 1),
    )
    /**
     * One list serves all shows within a test. Listeners record the event eid with the chosen
     * answer, or an action word with the eid.
     */
    private val tiles = TileList(
        EventTileDelegate(
            context, messageClickListener = { taps += "open ${it.eid}" },
            eventStatusClickListener = { e, response -> taps += "${e.eid} $response" },
            recipientsClickListener = { taps += "recipients ${it.eid}" },
            eventReminderClickListener = { taps += "remind $it" },
        )
    )

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    @Test
    fun `an event tile shows date, location, answer and reminder and reports its taps`() {
        val tile = tiles.show(event)

        val date = tile.findViewById<SimpleDateView>(R.id.eventDateSimpleDateView)
        // A simple date is split over a top and a bottom text view.
        assertEquals("JUN 21", "${date.topTextView.text} ${date.bottomTextView.text}")
        assertEquals("Summer party", tile.text(R.id.headerTitleTextView))
        // An edited location gets an Edited suffix after a middle dot: Hall A with isEdited gives
        // Hall A · Edited.
        assertEquals("Hall A \u00B7 Edited", tile.text(R.id.eventLocationTextView))
        // likesCount 1 gives the singular form, 1 like.
        assertEquals("1 like", tile.text(R.id.countersLikesTextView))
        assertFalse(tile.shown(R.id.eventCancelledLinearLayout))
        assertTrue(tile.shown(R.id.rsvpButtonsLinearLayout) && tile.shown(R.id.rsvpReminderLinearLayout))
        // ATTEND colours only the attending button; maybe keeps the disabled colour.
        assertEquals(color(R.color.event_attending), tile.findViewById<TextView>(R.id.rsvpAttendingTextView).currentTextColor)
        assertEquals(color(R.color.rsv_button_text_disabled), tile.findViewById<TextView>(R.id.rsvpMaybeTextView).currentTextColor)
        // A set reminder shows in blue.
        assertEquals(color(R.color.blue), tile.findViewById<TextView>(R.id.rsvpReminderTextView).currentTextColor)

        tile.tap(R.id.rsvpMaybeLinearLayout)
        tile.tap(R.id.rsvpDeclineLinearLayout)
        tile.tap(R.id.rsvpAttendingLinearLayout)
        tile.tap(R.id.rsvpReminderLinearLayout)
        tile.tap(R.id.recipientLabelTextView)
        tile.performClick()
        // Taps are reported in the order made; each answer button reports its own response, and a
        // click on the tile itself opens the event.
        assertEquals(listOf("e1 MAYBE", "e1 DECLINE", "e1 ATTEND", "remind e1", "recipients e1", "open e1"), taps)
    }

    @Test
    fun `cancelled, past and active events each reset what the last one showed`() {
        // Cancelled with the reminder switched off: the banner shows, and location, answers and
        // reminder are hidden.
        val cancelled = tiles.show(event.copy(status = Status.Cancelled, reminder = FeatureToggle.Disabled))
        assertTrue(cancelled.shown(R.id.eventCancelledLinearLayout))
        assertFalse(cancelled.shown(R.id.eventLocationTextView) || cancelled.shown(R.id.rsvpButtonsLinearLayout))
        assertFalse(cancelled.shown(R.id.rsvpReminderLinearLayout))

        // A past event drops the answer buttons but keeps its location; for a multi-day date the
        // top text is the first day.
        val past = tiles.show(event.copy(status = Status.Past, eventDate = EventDate.Multi("1 JUN", "3 JUN")))
        assertFalse(past.shown(R.id.eventCancelledLinearLayout) || past.shown(R.id.rsvpButtonsLinearLayout))
        assertTrue(past.shown(R.id.eventLocationTextView))
        assertEquals("1 JUN", past.findViewById<SimpleDateView>(R.id.eventDateSimpleDateView).topTextView.text)

        // Active again, with no answer, an empty unedited location and a reminder that can't be
        // set, bound over the past tile.
        val active = tiles.show(event.copy(
            location = EventLocation(""), status = Status.Active(null),
            reminder = FeatureToggle.Enabled(Reminder(canSetReminder = false, isReminderActive = false)),
        ))
        // An empty location that is not edited hides the location line.
        assertFalse(active.shown(R.id.eventLocationTextView))
        assertTrue(active.shown(R.id.rsvpButtonsLinearLayout))
        // With no answer, attending falls back to the disabled colour, as does the reminder that
        // cannot be set.
        assertEquals(color(R.color.rsv_button_text_disabled), active.findViewById<TextView>(R.id.rsvpAttendingTextView).currentTextColor)
        assertEquals(color(R.color.rsv_button_text_disabled), active.findViewById<TextView>(R.id.rsvpReminderTextView).currentTextColor)
        active.tap(R.id.rsvpReminderLinearLayout)
        // A reminder that can't be set ignores the tap. Since taps starts empty in each test, the
        // list stays empty.
        assertEquals(emptyList<String>(), taps)

        val editedOnly = tiles.show(event.copy(location = EventLocation("", isEdited = true)))
        // An empty but edited location shows only Edited, with no dot.
        assertEquals("Edited", editedOnly.text(R.id.eventLocationTextView))
    }
}
