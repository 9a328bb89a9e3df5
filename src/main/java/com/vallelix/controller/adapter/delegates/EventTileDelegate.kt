/*
 * Binds event tiles in a RecyclerView timeline. The delegate claims every EventTileUiModel item,
 * inflates the event tile layout and wraps it in an inner ViewHolder that uses the delegate's
 * context and callbacks. Each holder attaches its click listeners once in init, and each listener
 * looks up the current item only when a click happens, so bind must store the item before any
 * click can fire. bind hands the recipients, bubble, header image, interactions and options to
 * renderer objects and draws the title, date, location, response state and reminder itself. Every
 * callback defaults to a no-op lambda, so callers pass only the ones they handle.
 */
package com.vallelix.controller.adapter.delegates

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.vallelix.controller.adapter.delegates.renderers.BubbleTextRenderer
import com.vallelix.controller.adapter.delegates.renderers.HeaderImageRenderer
import com.vallelix.controller.adapter.delegates.renderers.InteractionRenderer
import com.vallelix.controller.adapter.delegates.renderers.OptionsRenderer
import com.vallelix.controller.adapter.delegates.renderers.RecipientRenderer
import com.vallelix.extensions.getColorCompat
import com.vallelix.extensions.getInflater
import com.vallelix.extensions.setVisible
import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.HasEventModel.EventResponse.ATTEND
import com.vallelix.module.data.model.domain.HasEventModel.EventResponse.DECLINE
import com.vallelix.module.data.model.domain.HasEventModel.EventResponse.MAYBE
import com.vallelix.module.data.model.domain.HasEventModel.EventResponse.UNSPECIFIED
import com.vallelix.ui.models.Commentable
import com.vallelix.ui.models.EventDate
import com.vallelix.ui.models.EventLocation
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.Reminder
import com.vallelix.ui.view.customView.SimpleDateView
import com.vallelix.ui.view.customView.TintedImageView
import com.vallelix.util.FeatureToggle

import nl.vallelix.quatra.R

/**
 * An event message adapter delegate for the recycler view.
 * It has some actions representing the user's status (whether they attend, may attend or may not attend) and the date.
 *
 * @see EventTileUiModel the message that this adapter works with
 */
class EventTileDelegate(
    private val context: Context,
    private val messageClickListener: (Message) -> Unit = {},
    private val messageOptionsClickListener: (HasOptions) -> Unit = {},
    private val commentClickListener: (Commentable) -> Unit = {},
    private val eventStatusClickListener: (EventTileUiModel, HasEventModel.EventResponse) -> Unit = { _, _ -> },
    private val recipientsClickListener: (Message) -> Unit = {},
    private val likeClickListener: (Likeable) -> Unit = {},
    private val likersClickListener: (Likeable) -> Unit = {},
    private val eventReminderClickListener: (eventId: String) -> Unit = {}
) : AdapterDelegate<EventTileUiModel, EventTileDelegate.ViewHolder> {

    // All EventTileUiModel items share one view type, taken from the hash code of the class
    // object. That value stays the same for the life of the process, so a holder created for it
    // can be reused for any event item.
    override fun getViewType(): Int = EventTileUiModel::class.java.hashCode()

    // Matches on the item's runtime type alone; position plays no part.
    override fun isForViewType(item: Any, position: Int): Boolean = item is EventTileUiModel

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself;
        // parent is still passed so the root's layout params are resolved against it.
        val view = context.getInflater().inflate(R.layout.view_timeline_event_tile, parent, false)
        return ViewHolder(view)
    }

    // The delegate keeps no per-item state; all drawing happens in the holder.
    override fun onBindViewHolder(item: EventTileUiModel, holder: ViewHolder) = holder.bind(item)

    // Inner, so listeners and rendering can reach the delegate's context and callbacks directly.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Set at the start of bind and read by the click listeners when they fire, so a recycled
        // holder reports the item it shows now. A click before the first bind would throw because
        // the property is still uninitialized.
        private lateinit var item: EventTileUiModel

        // Renderers
        private val recipientRenderer =
            RecipientRenderer(itemView.findViewById(R.id.recipientLabelTextView))
        // Receives the whole item in bind, while the other renderers get only one field each.
        private val optionsRenderer =
            OptionsRenderer(itemView.findViewById(R.id.headerOptionsCompatImageButton))
        private val bubbleRenderer = BubbleTextRenderer(
            itemView.findViewById(R.id.bubbleTitleLinearLayout),
            itemView.findViewById(R.id.bubbleTitleTextView)
        )
        private val headerImageRenderer = HeaderImageRenderer(
            itemView,
            itemView.findViewById(R.id.headerImageView)
        )
        // The holder looks up each renderer's views once, when it is created, and later binds only
        // update them.
        private val interactionRenderer = InteractionRenderer(
            itemView.findViewById(R.id.messageFooterLinearLayout),
            itemView.findViewById(R.id.likeImageButton),
            itemView.findViewById(R.id.countersLikesTextView),
            itemView.findViewById(R.id.countersCommentsTextView),
            itemView.findViewById(R.id.countersExtrasTextView),
            itemView.findViewById(R.id.counterExtrasSeparatorView),
            itemView.findViewById(R.id.counterLikesSeparatorView),
            itemView.findViewById(R.id.countersLinearLayout),
        )

        // Listeners are attached once per holder, not on every bind, and each lambda reads item at
        // click time.
        init {
            itemView.setBackgroundResource(R.color.message_background_color)
            itemView.setOnClickListener { messageClickListener(item) }
            itemView.findViewById<ImageButton>(R.id.likeImageButton)
                .setOnClickListener { likeClickListener(item) }
            itemView.findViewById<TextView>(R.id.countersLikesTextView)
                .setOnClickListener { likersClickListener(item) }
            itemView.findViewById<ImageButton>(R.id.commentImageButton)
                .setOnClickListener { commentClickListener(item) }
            itemView.findViewById<AppCompatImageButton>(R.id.headerOptionsCompatImageButton)
                .setOnClickListener { messageOptionsClickListener(item) }
            itemView.findViewById<TextView>(R.id.recipientLabelTextView)
                .setOnClickListener { recipientsClickListener(item) }
            // The three response rows pass the bound item with a fixed response. The click does
            // not change the highlighted row here; that waits for a new bind with an updated
            // status.
            itemView.findViewById<LinearLayout>(R.id.rsvpMaybeLinearLayout)
                .setOnClickListener { eventStatusClickListener(item, MAYBE) }
            itemView.findViewById<LinearLayout>(R.id.rsvpDeclineLinearLayout)
                .setOnClickListener { eventStatusClickListener(item, DECLINE) }
            itemView.findViewById<LinearLayout>(R.id.rsvpAttendingLinearLayout)
                .setOnClickListener { eventStatusClickListener(item, ATTEND) }
            itemView.findViewById<LinearLayout>(R.id.rsvpReminderLinearLayout)
                .setOnClickListener {
                    // Copied to a local so the is check can smart cast it. The toggle is checked
                    // again at click time: the click is ignored unless the reminder is enabled and
                    // canSetReminder is true.
                    val reminder = item.reminder
                    if (reminder is FeatureToggle.Enabled && reminder.value.canSetReminder) {
                        eventReminderClickListener(item.eid)
                    }
                }
        }

        fun bind(item: EventTileUiModel) {
            // Stored first so that any listener firing after this bind sees the new item.
            this.item = item

            recipientRenderer.render(item.recipientsBadge)
            bubbleRenderer.render(item.bubbleText)
            headerImageRenderer.render(item.headerImageUrl)
            interactionRenderer.render(item.interactions)
            optionsRenderer.render(item)

            // renderLocation must run before renderStatus. A cancelled status hides the location
            // line in showCancelled, and the reverse order would let renderLocation show it again.
            renderTitle(item.title)
            renderDate(item.eventDate)
            renderLocation(item.location)
            renderStatus(item.status)
            renderReminderFeature(item.reminder)
        }

        private fun renderTitle(title: String) {
            itemView.findViewById<TextView>(R.id.headerTitleTextView).text = title
        }

        private fun renderDate(date: EventDate) {
            // Simple shows one month and day, and Multi shows a start to end range. Any other
            // EventDate leaves the view as the last bind left it.
            if (date is EventDate.Simple) {
                itemView
                    .findViewById<SimpleDateView>(R.id.eventDateSimpleDateView)
                    .setDate(date.month, date.day)
            } else if (date is EventDate.Multi) {
                itemView
                    .findViewById<SimpleDateView>(R.id.eventDateSimpleDateView)
                    .setDateRange(date.start, date.end)
            }
        }

        private fun renderLocation(location: EventLocation) {
            // Uses isNotEmpty, so a location of only spaces still counts as present.
            val hasLocation = location.location.isNotEmpty()

            // Only an empty, unedited location hides the line; every other case ends with the line
            // shown.
            if (!hasLocation && !location.isEdited) {
                itemView.findViewById<TextView>(R.id.eventLocationTextView).setVisible(false)
                return
            }

            // Example: location Hall with isEdited true gives Hall, a space, the middle dot
            // string, a space, then the edited string. An empty but edited location gives only the
            // edited string, with no separator. Hall unedited gives just Hall.
            val stringBuilder = StringBuilder(location.location)

            when {
                location.isEdited -> {
                    if (hasLocation) {
                        stringBuilder.append(" ")
                            .append(itemView.resources.getString(R.string.unicode_middle_dot))
                            .append(" ")
                    }
                    stringBuilder.append(itemView.resources.getString(R.string.MESSAGE_EDITED))
                }
            }

            itemView.findViewById<TextView>(R.id.eventLocationTextView).text = stringBuilder
            itemView.findViewById<TextView>(R.id.eventLocationTextView).setVisible(true)
        }

        private fun renderStatus(status: EventTileUiModel.Status) {
            when (status) {
                EventTileUiModel.Status.Cancelled -> {
                    showCancelled(true)
                }

                EventTileUiModel.Status.Past -> {
                    // A past event hides the response buttons and any cancelled banner that a
                    // recycled holder still shows.
                    showCancelled(false)
                    // Must come after showCancelled(false), which has just made the buttons row
                    // visible.
                    showResponseButtons(false)
                }

                is EventTileUiModel.Status.Active -> {
                    // Showing the active state hides the cancelled banner and makes the response
                    // row visible again.
                    showCancelled(false)

                    // eventResponse may be null, which is treated like UNSPECIFIED and clears all
                    // highlights.
                    when (status.eventResponse) {
                        // Each highlight helper resets the other two rows to the default style
                        // first, so exactly one row stays colored when a holder is reused.
                        ATTEND -> showAttendingButton()
                        MAYBE -> showMaybeButton()
                        DECLINE -> showDeclinedButton()
                        // showNotRespondedButton does not touch the row's visibility;
                        // showCancelled(false) above has already made it visible.
                        UNSPECIFIED, null -> showNotRespondedButton()
                        else -> Unit
                    }
                }
            }
        }

        private fun renderReminderFeature(reminder: FeatureToggle<Reminder>) {
            when (reminder) {
                is FeatureToggle.Enabled -> {
                    // Only an Enabled toggle carries a Reminder value, so styling happens only in
                    // this branch. In the Disabled branch the old styling stays, but the row is
                    // hidden.
                    renderReminder(reminder.value.isReminderActive)
                    itemView.findViewById<LinearLayout>(R.id.rsvpReminderLinearLayout).setVisible(true)
                }
                is FeatureToggle.Disabled -> {
                    itemView.findViewById<LinearLayout>(R.id.rsvpReminderLinearLayout).setVisible(false)
                }
            }
        }

        /**
         * Render reminder tile
         */
        private fun renderReminder(isReminderActive: Boolean) {
            // Both branches set the icon, the text color and the tint, so switching a reused
            // holder between active and inactive leaves nothing from the other state.
            if (isReminderActive) {
                val blueColor = context.getColorCompat(R.color.blue)
                itemView.findViewById<TextView>(R.id.rsvpReminderTextView)
                    .setTextColor(blueColor)
                itemView.findViewById<TintedImageView>(R.id.rsvpReminderImageView)
                    .setImageResource(R.drawable.ic_bell)
                itemView.findViewById<TintedImageView>(R.id.rsvpReminderImageView)
                    .setTintColor(blueColor)
            } else {
                itemView.findViewById<TintedImageView>(R.id.rsvpReminderImageView)
                    .setImageResource(R.drawable.ic_bell_rsvp)
                // Returns the text and the tint to the grey default that the response rows also
                // use.
                rsvpDefaultStyle(
                    itemView.findViewById<TextView>(R.id.rsvpReminderTextView),
                    itemView.findViewById<TintedImageView>(R.id.rsvpReminderImageView)
                )
            }
        }

        /**
         * Show or hide the cancelled event state
         */
        private fun showCancelled(isCancelled: Boolean) {
            // Called from each branch of renderStatus, so every bind either shows or clears the
            // banner.
            itemView.findViewById<LinearLayout>(R.id.eventCancelledLinearLayout).setVisible(isCancelled)
            // The location line is hidden for a cancelled event; otherwise the visibility that
            // renderLocation chose stays.
            if (isCancelled) itemView.findViewById<TextView>(R.id.eventLocationTextView).setVisible(false)
            // The buttons are visible whenever the event is not cancelled; the Past branch hides
            // them again afterwards.
            showResponseButtons(!isCancelled)
        }

        /**
         * Show or hide the response buttons
         */
        private fun showResponseButtons(isVisible: Boolean) {
            // Single switch for the whole response row; the highlight helpers below also turn it
            // on.
            itemView.findViewById<LinearLayout>(R.id.rsvpButtonsLinearLayout).setVisible(isVisible)
        }

        /**
         * Set the attending button to highlighted state.
         */
        private fun showAttendingButton() {
            // The two other responses are reset first, then the chosen one is colored.
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpMaybeTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpMaybeTintedImageView)
            )
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpDeclineTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpDeclineTintedImageView)
            )

            // @ColorInt marks a resolved ARGB value, not a resource id. The same value colors both
            // the text and the icon tint.
            @ColorInt val textColor = ContextCompat.getColor(context, R.color.event_attending)
            itemView.findViewById<TextView>(R.id.rsvpAttendingTextView).setTextColor(textColor)
            itemView.findViewById<TintedImageView>(R.id.rsvpAttendingTintedImageView).setTintColor(textColor)

            // Shows the row again, as each highlight helper does, whether or not showCancelled
            // already did.
            itemView.findViewById<LinearLayout>(R.id.rsvpButtonsLinearLayout).setVisible(true)
        }

        /**
         * Set the declined button to highlighted state.
         */
        private fun showDeclinedButton() {
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpMaybeTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpMaybeTintedImageView)
            )
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpAttendingTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpAttendingTintedImageView)
            )

            @ColorInt val textColor = ContextCompat.getColor(context, R.color.event_declined)
            itemView.findViewById<TextView>(R.id.rsvpDeclineTextView).setTextColor(textColor)
            itemView.findViewById<TintedImageView>(R.id.rsvpDeclineTintedImageView).setTintColor(textColor)

            itemView.findViewById<LinearLayout>(R.id.rsvpButtonsLinearLayout).setVisible(true)
        }

        /**
         * Set the maybe button to highlighted state.
         */
        private fun showMaybeButton() {
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpDeclineTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpDeclineTintedImageView)
            )
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpAttendingTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpAttendingTintedImageView)
            )

            @ColorInt val textColor = ContextCompat.getColor(context, R.color.event_maybe)
            itemView.findViewById<TextView>(R.id.rsvpMaybeTextView).setTextColor(textColor)
            itemView.findViewById<TintedImageView>(R.id.rsvpMaybeTintedImageView).setTintColor(textColor)

            itemView.findViewById<LinearLayout>(R.id.rsvpButtonsLinearLayout).setVisible(true)
        }

        /**
         * Set all the buttons to default state, as the user has not responded to the event.
         */
        private fun showNotRespondedButton() {
            // All three rows get the default style; the row's visibility stays as showCancelled
            // set it.
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpAttendingTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpAttendingTintedImageView)
            )
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpMaybeTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpMaybeTintedImageView)
            )
            rsvpDefaultStyle(
                itemView.findViewById<TextView>(R.id.rsvpDeclineTextView),
                itemView.findViewById<TintedImageView>(R.id.rsvpDeclineTintedImageView)
            )
        }

        private fun rsvpDefaultStyle(textView: TextView, imageView: TintedImageView) {
            // Only the text color and the tint change; the icon image stays as it is, so callers
            // set the image separately, as renderReminder does.
            textView.setTextColor(context.getColorCompat(R.color.rsv_button_text_disabled))
            imageView.setTintColor(context.getColorCompat(R.color.grey_icon))
        }
    }
}
