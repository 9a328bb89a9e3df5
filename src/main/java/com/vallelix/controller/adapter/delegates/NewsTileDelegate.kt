/*
 * Supplies RecyclerView with news tiles: it claims every NewsTileUiModel item, inflates the news
 * tile layout and binds each item by passing parts of it to renderer objects. Each ViewHolder
 * locates its views and builds its renderers once, when it is created. Click listeners are also
 * attached once, in the holder's init block. They read the mutable `item` field at click time, so
 * they always act on the model most recently passed to bind. The adapter must call
 * onCreateViewHolder for a holder before any onBindViewHolder call that reuses it.
 */
package com.vallelix.controller.adapter.delegates

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import com.vallelix.controller.adapter.delegates.renderers.AckNewsLabelRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.BubbleRenderer
import com.vallelix.controller.adapter.delegates.renderers.HeaderImageRenderer
import com.vallelix.controller.adapter.delegates.renderers.InteractionRenderer
import com.vallelix.controller.adapter.delegates.renderers.OptionsRenderer
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.RecipientRenderer
import com.vallelix.controller.adapter.delegates.renderers.RestrictionRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.getColorCompat
import com.vallelix.extensions.inflater
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.Commentable
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.view.customView.htmlTextView.HtmlTextView
import com.vallelix.ui.view.imageView.AvatarImageView
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil

import nl.vallelix.quatra.R
import nl.vallelix.vallelix.R as VallelixR
import nl.vallelix.vallelix.databinding.ViewTimelineNewsTileBinding

class NewsTileDelegate(
    private val context: Context,
    private val stringProvider: StringProvider,
    private val dateUtil: DateUtil,
    private val messageClickListener: (Message) -> Unit = {},
    private val messageOptionsClickListener: (HasOptions) -> Unit = {},
    private val userClickListener: (eid: String) -> Unit = {},
    private val commentClickListener: (Commentable) -> Unit = {},
    private val recipientsClickListener: (Message) -> Unit = {},
    private val likeClickListener: (Likeable) -> Unit = {},
    private val likersClickListener: (Likeable) -> Unit = {},
    private val urlClickListener: (String) -> Unit = {},
) : AdapterDelegate<NewsTileUiModel, NewsTileDelegate.ViewHolder> {

    // Uses the identity hash of the Class object, so every instance of this delegate reports the
    // same type within one process. The value is not fixed across app launches.
    override fun getViewType(): Int {
        return NewsTileUiModel::class.java.hashCode()
    }

    // Only the item's runtime type decides the match; the position is ignored.
    override fun isForViewType(item: Any, position: Int): Boolean {
        return item is NewsTileUiModel
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // Passes false for attaching because RecyclerView adds the row to its parent itself.
        val viewBinding = ViewTimelineNewsTileBinding.inflate(context.inflater, parent, false)
        return ViewHolder(viewBinding)
    }

    override fun onBindViewHolder(item: NewsTileUiModel, holder: ViewHolder) {
        holder.bind(item)
    }

    // Declared inner so the click lambdas and renderers can use the delegate's context,
    // stringProvider, dateUtil and listeners.
    inner class ViewHolder(viewBinding: ViewTimelineNewsTileBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * The lambdas below capture the holder, not a model, so bind must run before any click
         * reaches them; until then the lateinit `item` has no value.
         */
        init {
            itemView.setOnClickListener { messageClickListener.invoke(item) }

            itemView.findViewById<ImageButton>(VallelixR.id.likeImageButton).setOnClickListener {
                likeClickListener.invoke(item)
            }

            itemView.findViewById<TextView>(VallelixR.id.countersLikesTextView).setOnClickListener {
                likersClickListener.invoke(item)
            }

            itemView.findViewById<ImageButton>(VallelixR.id.commentImageButton).setOnClickListener {
                commentClickListener.invoke(item)
            }

            // The avatar and the author header share one handler, so anonymized authors are
            // treated the same way from either view.
            itemView.findViewById<AvatarImageView>(VallelixR.id.messageAvatarImageView)
                .setOnClickListener { navigateToAuthor() }

            itemView.findViewById<TextView>(VallelixR.id.author_header).setOnClickListener { navigateToAuthor() }

            itemView.findViewById<TextView>(VallelixR.id.recipientLabelTextView)
                .setOnClickListener { recipientsClickListener.invoke(item) }

            itemView.findViewById<AppCompatImageButton>(VallelixR.id.headerOptionsCompatImageButton)
                .setOnClickListener { messageOptionsClickListener.invoke(item) }
            // The colour does not depend on the item, so it is set once per holder rather than on
            // every bind.
            val bodyColor = context.getColorCompat(R.color.message_news_text_color)
            itemView.findViewById<HtmlTextView>(VallelixR.id.message_body_text).setTextColor(bodyColor)
        }

        /**
         * Reassigned on every bind and read by the click lambdas and navigateToAuthor.
         */
        private lateinit var item: NewsTileUiModel

        private val optionsRenderer = OptionsRenderer(
            itemView.findViewById(R.id.headerOptionsCompatImageButton),
        )

        private val headerImageRenderer = HeaderImageRenderer(
            itemView,
            itemView.findViewById(R.id.headerImageView),
        )

        private val bubbleRenderer = BubbleRenderer(
            itemView.findViewById(R.id.bubbleTitleLinearLayout),
            itemView.findViewById(R.id.bubbleTitleTextView),
        )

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

        private val bodyRenderer = BodyRenderer(
            itemView.findViewById(R.id.message_body_text),
            itemView.findViewById(R.id.message_read_more_text),
            userClickListener,
            messageClickListener,
            urlClickListener,
        )

        /**
         * Receives the same footer layout as interactionRenderer; bind calls this renderer
         * afterwards, so anything it sets on that layout is applied last.
         */
        private val restrictionRenderer = RestrictionRenderer(
            itemView.findViewById(R.id.messageFooterLinearLayout),
            itemView.findViewById(R.id.message_footer_locked_layout),
            itemView.findViewById(R.id.message_footer_locked_text),
            stringProvider,
        )

        private val timestampRenderer = TimestampRenderer(
            itemView.findViewById(R.id.messageTimestampTextView),
            itemView.findViewById(R.id.isEditedTextView),
            itemView.findViewById(R.id.isEditedDividerTextView),
            itemView.findViewById(R.id.messageTimestampImageView),
            itemView.findViewById(R.id.isEndedDividerTextView),
            itemView.findViewById(R.id.isEndedTextView),
            dateUtil,
        )

        private val recipientRenderer = RecipientRenderer(
            itemView.findViewById(R.id.recipientLabelTextView),
        )

        private val avatarRenderer = UserAuthorAvatarRenderer<NewsTileUiModel>(
            itemView,
            itemView.findViewById(R.id.messageAvatarImageView),
            itemView.findViewById(R.id.messageHeaderTextView),
        )

        /**
         * Reaches these views through the binding's generated properties, including a view inside
         * the included newsAckInclude layout, instead of findViewById.
         */
        private val newsAckRenderer =
            AckNewsLabelRenderer(viewBinding.ackNewsLabelLayout, viewBinding.newsAckInclude.ackNewsTextView)

        private val pinnerRenderer = PinnerRenderer(
            itemView.findViewById(R.id.pinInfoContainer),
            itemView.findViewById(R.id.pinnerNameTextView),
            itemView.findViewById(R.id.pinMoreIcon),
        )

        /**
         * Recycled holders are bound again with a different model, so every renderer is called on
         * every bind and overwrites the previous item's state.
         */
        fun bind(item: NewsTileUiModel) {
            // Stored before rendering, so any click after this bind acts on the new model.
            this.item = item

            // Some renderers get only one field of the model, such as the header image URL, the
            // recipients badge, the bubble or the interactions. The others get the whole item.
            headerImageRenderer.render(item.headerImageUrl)
            bodyRenderer.render(item)
            recipientRenderer.render(item.recipientsBadge)
            bubbleRenderer.render(item.bubble)
            interactionRenderer.render(item.interactions)
            restrictionRenderer.render(item)
            optionsRenderer.render(item)
            timestampRenderer.render(item)
            avatarRenderer.render(item)
            newsAckRenderer.render(item)
            pinnerRenderer.render(item)

            // Runs after pinnerRenderer.render, so news tiles always hide the pin "more" icon
            // whatever render chose.
            pinnerRenderer.isMoreIconVisible(false)
            // The title and the author name are written directly rather than through a renderer.
            itemView.findViewById<TextView>(VallelixR.id.message_news_title_text_view).text = item.title
            itemView.findViewById<TextView>(VallelixR.id.author_header).text = item.authorName
        }

        /**
         * Three outcomes are possible. An anonymized author gets a long toast with the
         * deleted-user banner text. Any other author with a non-null authorEid passes that id to
         * userClickListener. A non-anonymized author whose authorEid is null gets no response at
         * all. For example, authorState ANONYMIZED with an eid of "u1" still shows the toast and
         * never calls the listener.
         */
        private fun navigateToAuthor() {
            if (item.authorState != AuthorState.ANONYMIZED) {
                // The `?.run` skips the listener when authorEid is null.
                item.authorEid?.run(userClickListener::invoke)
            } else {
                Toast.makeText(
                    itemView.context,
                    R.string.CONVERSATION_DELETED_USER_BANNER,
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
