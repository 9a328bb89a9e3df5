/*
 * Turns UpdateTileUiModel items into rows of a RecyclerView list. The delegate gives a view type,
 * claims items by their type, inflates the update-tile layout and passes binding to its inner
 * ViewHolder. Each ViewHolder looks up its child views once, wraps them in renderers and sets its
 * click listeners in init. Each bind stores the item and hands it, or parts of it, to every
 * renderer. The click handlers read that stored item when tapped, so they need bind to have run
 * first.
 */
package com.vallelix.controller.adapter.delegates

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import com.vallelix.controller.adapter.delegates.renderers.AttachmentRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.BubbleRenderer
import com.vallelix.controller.adapter.delegates.renderers.InteractionRenderer
import com.vallelix.controller.adapter.delegates.renderers.OptionsRenderer
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.RestrictionRenderer
import com.vallelix.controller.adapter.delegates.renderers.TileHeaderRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.inflater
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.Commentable
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.view.imageView.AvatarImageView
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.NetworkColors

import nl.vallelix.quatra.R

/**
 * Every callback defaults to a no-op lambda, so a caller only passes the events it handles.
 */
internal class UpdateTileDelegate(
    private val context: Context,
    private val stringProvider: StringProvider,
    private val dateUtil: DateUtil,
    private val messageClickListener: (message: Message) -> Unit = {},
    private val messageOptionsClickListener: (message: HasOptions) -> Unit = {},
    private val userClickListener: (userId: String) -> Unit = {},
    private val commentClickListener: (commentable: Commentable) -> Unit = {},
    private val recipientsClickListener: (tileData: Message) -> Unit = {},
    private val likeClickListener: (likeable: Likeable) -> Unit = {},
    private val likersClickListener: (likeable: Likeable) -> Unit = {},
    private val attachmentClickListener: (attachment: AttachmentUiModel) -> Unit = {},
    private val sliderAttachmentClickListener: (slider: AttachmentUiModel.Slider, position: Int) -> Unit = { _, _ -> },
    private val urlClickListener: (url: String) -> Unit = {},
) : AdapterDelegate<UpdateTileUiModel, UpdateTileDelegate.ViewHolder> {

    // The value comes from the class object rather than from any item, so every row this delegate
    // makes shares one view type.
    override fun getViewType(): Int = UpdateTileUiModel::class.java.hashCode()

    // The position argument is ignored, so matching depends only on the item's type.
    override fun isForViewType(item: Any, position: Int): Boolean = item is UpdateTileUiModel

    // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
    // lets the layout params in the XML be resolved against it.
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        ViewHolder(context.inflater.inflate(R.layout.item_message_update, parent, false))

    override fun onBindViewHolder(item: UpdateTileUiModel, holder: ViewHolder) = holder.bind(item)

    // Declared inner so its renderers and click handlers can use the delegate's constructor
    // callbacks.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Reading this before the first bind throws UninitializedPropertyAccessException, and the
        // click handlers set in init read it.
        private lateinit var item: UpdateTileUiModel
        // The header and avatar renderers both get messageHeaderTextView, so each may change that
        // same view.
        private val headerRenderer = TileHeaderRenderer<UpdateTileUiModel>(
            itemView.findViewById<TextView>(R.id.messageHeaderTextView),
            userClickListener,
            recipientsClickListener
        )
        private val avatarRenderer = UserAuthorAvatarRenderer<UpdateTileUiModel>(
            itemView = itemView,
            itemView.findViewById<AvatarImageView>(R.id.messageAvatarImageView),
            itemView.findViewById<TextView>(R.id.messageHeaderTextView)
        )
        private val optionsRenderer = OptionsRenderer(itemView.findViewById(R.id.headerOptionsCompatImageButton))
        private val bubbleRenderer = BubbleRenderer(
            itemView.findViewById(R.id.bubbleTitleLinearLayout),
            itemView.findViewById(R.id.bubbleTitleTextView)
        )
        // The footer layout goes to this renderer and to restrictionRenderer. bind calls
        // restrictionRenderer after this one, so if both set the same footer property, the
        // restriction value wins.
        private val interactionRenderer = InteractionRenderer(
            itemView.findViewById(R.id.messageFooterLinearLayout),
            itemView.findViewById(R.id.likeImageButton),
            itemView.findViewById(R.id.countersLikesTextView),
            itemView.findViewById(R.id.countersCommentsTextView),
            itemView.findViewById(R.id.countersExtrasTextView),
            itemView.findViewById<View>(R.id.counterExtrasSeparatorView),
            itemView.findViewById(R.id.counterLikesSeparatorView),
            itemView.findViewById(R.id.countersLinearLayout)
        )
        private val bodyRenderer = BodyRenderer(
            itemView.findViewById(R.id.message_body_text),
            itemView.findViewById(R.id.message_read_more_text),
            userClickListener, messageClickListener, urlClickListener
        )
        private val restrictionRenderer =
            RestrictionRenderer(
                itemView.findViewById(R.id.messageFooterLinearLayout),
                itemView.findViewById<View>(R.id.message_footer_locked_layout),
                itemView.findViewById<TextView>(R.id.message_footer_locked_text),
                stringProvider
            )

        private val timestampRenderer = TimestampRenderer(
            itemView.findViewById<TextView>(R.id.messageTimestampTextView),
            itemView.findViewById<View>(R.id.isEditedTextView),
            itemView.findViewById<View>(R.id.isEditedDividerTextView),
            itemView.findViewById<View>(R.id.messageTimestampImageView),
            itemView.findViewById<View>(R.id.isEndedDividerTextView),
            itemView.findViewById<View>(R.id.isEndedTextView),
            dateUtil
        )

        // The cast throws ClassCastException unless the root of item_message_update is a
        // ViewGroup.
        private val attachmentRenderer =
            AttachmentRenderer(
                itemView as ViewGroup, itemView.findViewById<ViewGroup>(R.id.message_embed_layout),
                attachmentClickListener, sliderAttachmentClickListener
            )

        private val pinnerRenderer = PinnerRenderer(
            itemView.findViewById(R.id.pinInfoContainer),
            itemView.findViewById(R.id.pinnerNameTextView),
            itemView.findViewById(R.id.pinMoreIcon),
        )

        // Listeners are attached once per holder, not on every bind. Each one reads item when
        // tapped, so a recycled holder reports the item it was last bound to.
        init {
            itemView.setOnClickListener {
                messageClickListener(item)
            }
            itemView.findViewById<ImageButton>(R.id.likeImageButton).setOnClickListener {
                likeClickListener(item)
            }
            // The like button and the likes counter call different callbacks, so the two taps can
            // lead to different actions.
            itemView.findViewById<TextView>(R.id.countersLikesTextView).setOnClickListener {
                likersClickListener(item)
            }

            itemView.findViewById<ImageButton>(R.id.commentImageButton).setOnClickListener {
                commentClickListener(item)
            }
            // The avatar goes through navigateToAuthor instead of calling userClickListener
            // directly, so the author's state is checked first.
            itemView.findViewById<AvatarImageView>(R.id.messageAvatarImageView).setOnClickListener {
                navigateToAuthor()
            }
            itemView.findViewById<AppCompatImageButton>(R.id.headerOptionsCompatImageButton).setOnClickListener {
                messageOptionsClickListener(item)
            }

            // These colours are read only when the holder is created, so a later change in
            // NetworkColors does not reach holders that already exist.
            NetworkColors.getInstance().let { networkColors ->
                itemView.findViewById<TextView>(R.id.messageHeaderTextView).setLinkTextColor(
                    networkColors.getDefaultPrimaryTextColor()
                )
                // LinkMovementMethod makes clickable spans in the header text respond to taps, as
                // well as colouring them with the link colour set above.
                itemView.findViewById<TextView>(R.id.messageHeaderTextView).movementMethod =
                    LinkMovementMethod.getInstance()
                itemView.findViewById<TextView>(R.id.message_read_more_text).setTextColor(networkColors.getNetworkLinkColor())
            }
        }

        // An anonymized author shows a long toast and nothing else. Any other author with a null
        // authorEid leads to no action at all.
        private fun navigateToAuthor() {
            if (item.authorState != AuthorState.ANONYMIZED) {
                item.authorEid?.let { userClickListener(it) }
            } else {
                Toast.makeText(
                    itemView.context,
                    R.string.CONVERSATION_DELETED_USER_BANNER,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // The item is stored before the renderers run, so a click during or after rendering sees
        // the same item being drawn.
        fun bind(item: UpdateTileUiModel) {
            this.item = item

            bodyRenderer.render(item)
            bubbleRenderer.render(item.bubble)
            // Only the interactions part of the item is passed here, and only the bubble part on
            // the line above. The other renderers get the whole item.
            interactionRenderer.render(item.interactions)
            restrictionRenderer.render(item)
            optionsRenderer.render(item)
            timestampRenderer.render(item)
            attachmentRenderer.render(item)
            avatarRenderer.render(item)
            headerRenderer.render(item)
            pinnerRenderer.render(item)
            // Runs after pinnerRenderer.render on every bind, so the pin "more" icon always ends
            // up hidden in this row type, whatever render set.
            pinnerRenderer.isMoreIconVisible(false)
        }
    }
}
