/*
 * Shows AppUpdateTileUiModel items as rows in a delegate-based RecyclerView adapter. The delegate
 * claims items by their type, inflates the update-message layout and passes each item to its
 * ViewHolder. Each ViewHolder looks up its child views once and wraps them in renderers. It also
 * wires its click listeners once, in init. bind then stores the current item and runs every
 * renderer over it, and the click handlers read that stored item, so bind must run before any
 * click is handled.
 */
package com.vallelix.controller.adapter.delegates

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.controller.adapter.delegates.renderers.AttachmentRenderer
import com.vallelix.controller.adapter.delegates.renderers.AuthorAvatarRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.BubbleRenderer
import com.vallelix.controller.adapter.delegates.renderers.InteractionRenderer
import com.vallelix.controller.adapter.delegates.renderers.OptionsRenderer
import com.vallelix.controller.adapter.delegates.renderers.RestrictionRenderer
import com.vallelix.controller.adapter.delegates.renderers.TileHeaderRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.extensions.inflater
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.Commentable
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.view.imageView.AvatarImageView
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.NetworkColors
import nl.vallelix.quatra.R
import nl.vallelix.vallelix.R as AppR

/**
 * Every listener defaults to an empty lambda, so a caller passes only the ones it handles and the
 * other clicks do nothing.
 */
class AppUpdateTileDelegate(
    private val context: Context,
    private val stringProvider: StringProvider,
    private val dateUtil: DateUtil,
    private val messageClickListener: (Message) -> Unit = {},
    private val messageOptionsClickListener: (HasOptions) -> Unit = {},
    private val userClickListener: (String) -> Unit = {},
    private val appClickListener: (String) -> Unit = {},
    private val commentClickListener: (Commentable) -> Unit = {},
    private val recipientsClickListener: (Message) -> Unit = {},
    private val likeClickListener: (Likeable) -> Unit = {},
    private val likersClickListener: (Likeable) -> Unit = {},
    private val attachmentClickListener: (AttachmentUiModel) -> Unit = {},
    private val sliderAttachmentClickListener: (AttachmentUiModel.Slider, Int) -> Unit = { _, _ -> },
    private val urlClickListener: (String) -> Unit = {}
) : AdapterDelegate<AppUpdateTileUiModel, AppUpdateTileDelegate.ViewHolder> {

    // Uses the hash code of the model class as the view type, so every instance of this delegate
    // returns the same value within one process run.
    override fun getViewType() = AppUpdateTileUiModel::class.java.hashCode()

    // The index is ignored: any AppUpdateTileUiModel, including a subclass instance, is claimed by
    // this delegate.
    override fun isForViewType(item: Any, index: Int): Boolean = item is AppUpdateTileUiModel

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the XML are resolved against it.
        val view = context.inflater.inflate(R.layout.item_message_update, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: AppUpdateTileUiModel, holder: ViewHolder) {
        holder.bind(item)
    }

    // An inner class, so it can reach the delegate's listeners, stringProvider and dateUtil
    // without passing them in.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Held so the listeners set once in init can act on whichever item was bound last. Reading
         * it before the first bind throws UninitializedPropertyAccessException.
         */
        private lateinit var item: AppUpdateTileUiModel

        /**
         * The header renderer and the avatar renderer below both receive messageHeaderTextView, so
         * both can act on the same view.
         */
        private val headerRenderer = TileHeaderRenderer<AppUpdateTileUiModel>(
            header = itemView.findViewById(R.id.messageHeaderTextView),
            recipientsListener = recipientsClickListener
        )
        private val avatarRenderer = AuthorAvatarRenderer<AppUpdateTileUiModel>(
            itemView = itemView,
            avatarImageView = itemView.findViewById(R.id.messageAvatarImageView),
            headerTextView = itemView.findViewById(R.id.messageHeaderTextView)
        )
        private val optionsRenderer = OptionsRenderer(
            itemView.findViewById(R.id.headerOptionsCompatImageButton)
        )
        private val bubbleRenderer = BubbleRenderer(
            bubbleTitleLayout = itemView.findViewById(R.id.bubbleTitleLinearLayout),
            bubbleTitleTextView = itemView.findViewById(R.id.bubbleTitleTextView)
        )
        /**
         * The interaction renderer and the restriction renderer both receive
         * messageFooterLinearLayout. In bind, the restriction renderer runs after the interaction
         * renderer, so anything it sets on that shared layout is what remains.
         */
        private val interactionRenderer = InteractionRenderer(
            interactionLayout = itemView.findViewById(R.id.messageFooterLinearLayout),
            likeImageButton = itemView.findViewById(R.id.likeImageButton),
            likesTextView = itemView.findViewById(R.id.countersLikesTextView),
            commentsTextView = itemView.findViewById(R.id.countersCommentsTextView),
            extrasTextView = itemView.findViewById(R.id.countersExtrasTextView),
            extrasSeparatorView = itemView.findViewById(R.id.counterExtrasSeparatorView),
            likesSeparatorView = itemView.findViewById(R.id.counterLikesSeparatorView),
            countersLinearLayout = itemView.findViewById(R.id.countersLinearLayout)
        )
        private val bodyRenderer = BodyRenderer(
            bodyTextView = itemView.findViewById(R.id.message_body_text),
            readMoreTextView = itemView.findViewById(R.id.message_read_more_text),
            userClickListener = userClickListener,
            messageClickListener = messageClickListener,
            urlClickListener = urlClickListener
        )
        private val restrictionRenderer = RestrictionRenderer(
            messageFooterLinearLayout = itemView.findViewById(R.id.messageFooterLinearLayout),
            messageFooterLockedLayout = itemView.findViewById(R.id.message_footer_locked_layout),
            messageFooterLockedText = itemView.findViewById(R.id.message_footer_locked_text),
            stringProvider = stringProvider
        )
        private val timestampRenderer = TimestampRenderer(
            messageTimestampTextView = itemView.findViewById(R.id.messageTimestampTextView),
            isEditedTextView = itemView.findViewById(R.id.isEditedTextView),
            isEditedDividerTextView = itemView.findViewById(R.id.isEditedDividerTextView),
            messageTimestampImageView = itemView.findViewById(R.id.messageTimestampImageView),
            isEndedDividerTextView = itemView.findViewById(R.id.isEndedDividerTextView),
            isEndedTextView = itemView.findViewById(R.id.isEndedTextView),
            dateUtil = dateUtil
        )
        /**
         * The cast runs when the holder is built and throws ClassCastException if the inflated
         * root is not a ViewGroup.
         */
        private val attachmentRenderer = AttachmentRenderer(
            containerLayout = itemView as ViewGroup,
            attachmentLayout = itemView.findViewById(R.id.message_embed_layout),
            attachmentClickListener = attachmentClickListener,
            sliderAttachmentClickListener = sliderAttachmentClickListener
        )

        /**
         * Listeners are attached once per holder, not on every bind. Each lambda reads the item
         * property when it is clicked, so a recycled holder reports its newly bound item.
         */
        init {
            itemView.setOnClickListener {
                messageClickListener(item)
            }
            itemView.findViewById<ImageButton>(AppR.id.likeImageButton).setOnClickListener {
                likeClickListener(item)
            }
            itemView.findViewById<TextView>(AppR.id.countersLikesTextView).setOnClickListener {
                likersClickListener(item)
            }
            itemView.findViewById<ImageButton>(AppR.id.commentImageButton).setOnClickListener {
                commentClickListener(item)
            }
            itemView.findViewById<AvatarImageView>(AppR.id.messageAvatarImageView).setOnClickListener {
                // The avatar click passes authorEid to appClickListener; when authorEid is null,
                // nothing is called.
                item.authorEid?.let { appClickListener(it) }
            }
            itemView.findViewById<AppCompatImageButton>(AppR.id.headerOptionsCompatImageButton).setOnClickListener {
                messageOptionsClickListener(item)
            }

            // setup colors
            NetworkColors.getInstance().run {
                // Link spans in the header take the default primary text color rather than the
                // usual link color.
                itemView.findViewById<TextView>(AppR.id.messageHeaderTextView).setLinkTextColor(getDefaultPrimaryTextColor())
                // Without LinkMovementMethod, link spans in the header text would be drawn but
                // taps on them would not be delivered.
                itemView.findViewById<TextView>(AppR.id.messageHeaderTextView).movementMethod = LinkMovementMethod.getInstance()
                itemView.findViewById<TextView>(AppR.id.message_read_more_text).setTextColor(networkLinkColor)
            }
        }

        /**
         * Called from onBindViewHolder for each item, so a recycled holder is redrawn completely
         * by running all nine renderers again.
         */
        fun bind(item: AppUpdateTileUiModel) {
            // Stored before any rendering, so clicks handled after this call refer to the new item
            // and not to the one the holder last showed.
            this.item = item
            bodyRenderer.render(item = item)
            bubbleRenderer.render(bubble = item.bubble)
            interactionRenderer.render(interactions = item.interactions)
            restrictionRenderer.render(item = item)
            optionsRenderer.render(item)
            timestampRenderer.render(item = item)
            // The attachment renderer is given the whole row as its container as well as
            // message_embed_layout, and runs after the body and footer renderers on every bind.
            attachmentRenderer.render(item = item)
            avatarRenderer.render(item = item)
            headerRenderer.render(item = item)
        }
    }
}
