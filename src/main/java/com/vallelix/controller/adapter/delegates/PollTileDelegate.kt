/*
 * Displays poll messages in a RecyclerView as one delegate of a multi-type adapter. isForViewType
 * claims PollTileUiModel items, onCreateViewHolder inflates the poll layout, and onBindViewHolder
 * hands the item to ViewHolder.bind. Each ViewHolder builds its renderers once over its own views,
 * and bind stores the item and then passes it, or parts of it, to every renderer in a fixed order.
 * Click listeners are wired once in init and read the stored item only when tapped, so they act on
 * whichever item was bound last. All callbacks come from the delegate's constructor and are shared
 * by every holder it creates.
 */
package com.vallelix.controller.adapter.delegates

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.vallelix.controller.adapter.delegates.renderers.AnswersRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.BubbleTextRenderer
import com.vallelix.controller.adapter.delegates.renderers.InteractionRenderer
import com.vallelix.controller.adapter.delegates.renderers.OptionsRenderer
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.RestrictionRenderer
import com.vallelix.controller.adapter.delegates.renderers.TileHeaderRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.inflater
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.Commentable
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.NetworkColors

import kotlinx.android.synthetic.main.item_message_poll.view.*

import nl.vallelix.quatra.R

/**
 * Only answerClickListener must be supplied. Every other callback defaults to an empty lambda, so
 * a host that leaves one out gets a tap that does nothing.
 */
class PollTileDelegate(
    private val context: Context,
    private val stringProvider: StringProvider,
    private val dateUtil: DateUtil,
    private val answerClickListener: (String, String, Boolean) -> Unit,
    private val messageClickListener: (Message) -> Unit = {},
    private val messageOptionsClickListener: (HasOptions) -> Unit = {},
    private val userClickListener: (String) -> Unit = {},
    private val commentClickListener: (Commentable) -> Unit = {},
    private val recipientsClickListener: (Message) -> Unit = {},
    private val likeClickListener: (Likeable) -> Unit = {},
    private val likersClickListener: (Likeable) -> Unit = {},
    private val urlClickListener: (String) -> Unit = {}
) : AdapterDelegate<PollTileUiModel, PollTileDelegate.ViewHolder> {

    // The view type is recomputed from the hash code of the PollTileUiModel class object. Every
    // delegate instance therefore reports the same value within a running process.
    override fun getViewType() = PollTileUiModel::class.java.hashCode()

    override fun isForViewType(item: Any, position: Int) = item is PollTileUiModel

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without attaching it, because RecyclerView adds the view itself.
        return ViewHolder(context.inflater.inflate(R.layout.item_message_poll, parent, false))
    }

    override fun onBindViewHolder(item: PollTileUiModel, holder: ViewHolder) {
        holder.bind(item)
    }

    // It is an inner class so its renderers and listeners can use the delegate's callbacks,
    // stringProvider and dateUtil without copying them.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The header text view is also passed to avatarRenderer, so two renderers receive the same
         * view.
         */
        private val tileHeaderRenderer = TileHeaderRenderer<PollTileUiModel>(
            itemView.findViewById(R.id.messageHeaderTextView),
            userClickListener,
            recipientsClickListener
        )
        private val avatarRenderer = UserAuthorAvatarRenderer<PollTileUiModel>(
            itemView,
            itemView.findViewById(R.id.messageAvatarImageView),
            itemView.findViewById(R.id.messageHeaderTextView)
        )
        private val optionsRenderer = OptionsRenderer(itemView.findViewById(R.id.headerOptionsCompatImageButton))
        private val bubbleTextRenderer = BubbleTextRenderer(itemView.findViewById(R.id.bubbleTitleLinearLayout), itemView.findViewById(R.id.bubbleTitleTextView))
        /**
         * interactionRenderer and restrictionRenderer are given the same footer layout. bind calls
         * interaction first and restriction second, so any change restriction makes to that layout
         * comes last.
         */
        private val interactionRenderer = InteractionRenderer(
            itemView.findViewById(R.id.messageFooterLinearLayout),
            itemView.findViewById(R.id.likeImageButton),
            itemView.findViewById(R.id.countersLikesTextView),
            itemView.findViewById(R.id.countersCommentsTextView),
            itemView.findViewById(R.id.countersExtrasTextView),
            itemView.findViewById(R.id.counterExtrasSeparatorView),
            itemView.findViewById(R.id.counterLikesSeparatorView),
            itemView.findViewById(R.id.countersLinearLayout)
        )
        private val restrictionRenderer = RestrictionRenderer(
            itemView.findViewById(R.id.messageFooterLinearLayout),
            itemView.findViewById(R.id.message_footer_locked_layout),
            itemView.findViewById(R.id.message_footer_locked_text),
            stringProvider
        )
        private val timestampRenderer = TimestampRenderer(
            itemView.findViewById(R.id.messageTimestampTextView),
            itemView.findViewById(R.id.isEditedTextView),
            itemView.findViewById(R.id.isEditedDividerTextView),
            itemView.findViewById(R.id.messageTimestampImageView),
            itemView.findViewById(R.id.isEndedDividerTextView),
            itemView.findViewById(R.id.isEndedTextView),
            dateUtil
        )
        private val bodyRenderer = BodyRenderer(
            itemView.findViewById(R.id.message_body_text),
            itemView.findViewById(R.id.message_read_more_text),
            userClickListener,
            messageClickListener,
            urlClickListener
        )
        private val answersRenderer = AnswersRenderer(
            itemView.findViewById(R.id.openPollDetailsButton),
            itemView.findViewById(R.id.answersRecyclerView),
            stringProvider,
            answerClickListener,
            messageClickListener
        )
        private val pinnerRenderer = PinnerRenderer(
            itemView.findViewById(R.id.pinInfoContainer),
            itemView.findViewById(R.id.pinnerNameTextView),
            itemView.findViewById(R.id.pinMoreIcon)
        )

        /**
         * This is set only in bind. A listener that fired before the first bind would throw
         * UninitializedPropertyAccessException, so bind must run before any tap can reach the
         * holder.
         */
        private lateinit var item: PollTileUiModel

        init {

            // The whole tile opens the message. Clickable child views set below take their own
            // taps, so those taps do not fall through to this listener.
            itemView.setOnClickListener {
                messageClickListener(item)
            }

            itemView.likeImageButton.setOnClickListener {
                likeClickListener(item)
            }

            itemView.countersLikesTextView.setOnClickListener {
                likersClickListener(item)
            }

            itemView.commentImageButton.setOnClickListener {
                commentClickListener(item)
            }

            // The avatar does not go straight to userClickListener. It is routed through
            // navigateToAuthor so anonymized authors are handled there.
            itemView.messageAvatarImageView.setOnClickListener {
                navigateToAuthor()
            }

            itemView.headerOptionsCompatImageButton.setOnClickListener {
                messageOptionsClickListener(item)
            }

            // LinkMovementMethod makes clickable spans in the header text respond to taps. Link
            // colour and movement method are per view, so they are set once here rather than on
            // every bind.
            itemView.messageHeaderTextView.run {
                setLinkTextColor(NetworkColors.getInstance().defaultPrimaryTextColor)
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // Anonymized authors can't be opened; a banner is shown instead.
        private fun navigateToAuthor() {
            // A non-anonymized item with a null authorEid does nothing and shows no toast, because
            // `also` still returns the item and the elvis branch is skipped.
            item.takeIf { it.authorState != AuthorState.ANONYMIZED }
                ?.also {
                    it.authorEid?.let(userClickListener)
                } ?: Toast.makeText(itemView.context, R.string.CONVERSATION_DELETED_USER_BANNER, Toast.LENGTH_LONG).show()
        }

        fun bind(item: PollTileUiModel) {
            // The item is stored before rendering so the listeners from init see the current item
            // after this holder is recycled for another row.
            this.item = item

            tileHeaderRenderer.render(item)

            // bubbleTextRenderer and interactionRenderer receive single fields of the item, while
            // the other renderers receive the whole item.
            bubbleTextRenderer.render(item.bubbleText)
            interactionRenderer.render(item.interactions)
            restrictionRenderer.render(item)
            optionsRenderer.render(item)
            timestampRenderer.render(item)
            answersRenderer.render(item)
            bodyRenderer.render(item)
            avatarRenderer.render(item)
            pinnerRenderer.render(item)
            // This call comes after pinnerRenderer.render, so it has the last word on the more
            // icon, which stays hidden in this tile.
            pinnerRenderer.isMoreIconVisible(isVisible = false)
            renderTitle(item.title)
        }

        private fun renderTitle(title: String) {
            itemView.messageTitleTextView.text = title
            // isBlank treats empty and whitespace-only titles alike. For example, "  " hides the
            // view, but its text is still assigned first, so no stale title is left from a
            // recycled row.
            itemView.messageTitleTextView.setVisible(!title.isBlank())
        }
    }
}
