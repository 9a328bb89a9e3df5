/*
 * Plugs comment rows into a RecyclerView adapter. The delegate claims every CommentUiModel item,
 * inflates row_item_comment into a fresh LinearLayout and hands binding to its inner ViewHolder.
 * The holder looks up the row's child views once and passes them to a set of renderers, each of
 * which fills one part of the row from the bound model. Click handlers are wired once in init and
 * read the holder's current item, so bind must run before any tap arrives. User actions leave only
 * through the constructor callbacks, which default to doing nothing.
 */
package com.vallelix.controller.adapter.delegates

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.vallelix.controller.adapter.delegates.renderers.AttachmentRenderer
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.controller.adapter.delegates.renderers.DeletableRenderer
import com.vallelix.controller.adapter.delegates.renderers.OptionsRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.TranslationRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.inflater
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.CommentUiModel
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.Likeable
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.view.imageView.AvatarImageView
import com.vallelix.util.DateUtil
import com.vallelix.util.NetworkColors

import nl.vallelix.quatra.R

/**
 * Every callback defaults to a no-op, so callers pass only the ones they handle. A null
 * horizontalMarginPxOverride keeps the padding from the layout.
 */
class CommentDelegate(
    private val context: Context,
    private val dateUtil: DateUtil,
    private val messageOptionsClickListener: (HasOptions) -> Unit = {},
    private val userClickListener: (String) -> Unit = {},
    private val likeClickListener: (Likeable) -> Unit = {},
    private val likersClickListener: (Likeable) -> Unit = {},
    private val attachmentClickListener: (attachmentModel: AttachmentUiModel) -> Unit = {},
    private val sliderAttachmentClickListener: (slider: AttachmentUiModel.Slider, selectedIndex: Int) -> Unit =
        { _, _ -> },
    private val showMoreClickListener: (Message) -> Unit = {},
    private val urlClickListener: (String) -> Unit = {},
    private val horizontalMarginPxOverride: Int? = null,
) : AdapterDelegate<CommentUiModel, CommentDelegate.ViewHolder> {

    // Inner so that it can reach the delegate's context, dateUtil, listeners and margin override
    // without passing them in.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarRenderer = UserAuthorAvatarRenderer<CommentUiModel>(
            itemView,
            itemView.findViewById<AvatarImageView>(R.id.messageAvatarImageView),
            itemView.findViewById<TextView>(R.id.messageHeaderTextView)
        )

        private val optionsRenderer =
            OptionsRenderer(itemView.findViewById<View>(R.id.headerOptionsCompatImageButton))

        private val translationRenderer = TranslationRenderer(
            itemView.findViewById<TextView>(R.id.translationBodyHtmlTextView),
            itemView.findViewById<TextView>(R.id.translationTitleTextView),
            itemView.findViewById<View>(R.id.translationLineView),
            itemView.findViewById<TextView>(R.id.message_body_text),
            itemView.findViewById<View>(R.id.translationLayout),
            itemView.findViewById<TextView>(R.id.translationLabelTextView)
        )

        /**
         * The body TextView is also passed to TranslationRenderer and DeletableRenderer, so the
         * order of render calls in bind matters for that view.
         */
        private val bodyRenderer = BodyRenderer(
            itemView.findViewById<TextView>(R.id.message_body_text),
            itemView.findViewById<TextView>(R.id.message_read_more_text),
            userClickListener,
            urlClickListener = urlClickListener
        )

        private val deletableRenderer = DeletableRenderer(
            itemView.findViewById<View>(R.id.likeImageButton),
            itemView.findViewById<View>(R.id.countersLikesTextView),
            itemView.findViewById<View>(R.id.commentLikesDividerTextView),
            itemView.findViewById<View>(R.id.counterLikesSeparatorView),
            itemView.findViewById<ViewGroup>(R.id.message_embed_layout),
            itemView.findViewById<View>(R.id.message_read_more_text),
            itemView.findViewById<TextView>(R.id.message_body_text)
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

        /**
         * The cast works because onCreateViewHolder hands in the LinearLayout wrapper, not the
         * inflated row itself.
         */
        private val attachmentRenderer = AttachmentRenderer(
            itemView as ViewGroup,
            itemView.findViewById<ViewGroup>(R.id.message_embed_layout),
            attachmentClickListener,
            sliderAttachmentClickListener
        )

        /**
         * Assigned only in bind. The click lambdas and navigateToAuthor read it at tap time, so a
         * tap before the first bind throws UninitializedPropertyAccessException.
         */
        private lateinit var item: CommentUiModel

        /**
         * The wrapper LinearLayout is created in code with no layout params of its own. It is
         * given a vertical orientation, the full list width and a wrap-content height so the row
         * grows with its content.
         */
        init {
            (itemView as LinearLayout).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // These lambdas read the property item when they run, not when they are created. A
            // recycled holder therefore reports the model from its latest bind.
            itemView.findViewById<TextView>(R.id.message_read_more_text)
                .setOnClickListener { showMoreClickListener(item) }
            itemView.findViewById<ImageButton>(R.id.likeImageButton)
                .setOnClickListener { likeClickListener(item) }
            itemView.findViewById<TextView>(R.id.countersLikesTextView)
                .setOnClickListener { likersClickListener(item) }
            itemView.findViewById<AvatarImageView>(R.id.messageAvatarImageView)
                .setOnClickListener { navigateToAuthor() }
            itemView.findViewById<ImageButton>(R.id.headerOptionsCompatImageButton)
                .setOnClickListener { messageOptionsClickListener(item) }

            // The read-more color comes from NetworkColors and is set once here because it does
            // not depend on the bound item.
            val color = NetworkColors.getInstance()

            itemView.findViewById<TextView>(R.id.messageHeaderTextView)
                .setOnClickListener { navigateToAuthor() }
            // LinkMovementMethod lets clickable spans in the header text receive taps. The
            // header's own click listener still sends taps to the author.
            itemView.findViewById<TextView>(R.id.messageHeaderTextView).movementMethod =
                LinkMovementMethod.getInstance()
            itemView.findViewById<TextView>(R.id.message_read_more_text)
                .setTextColor(color.networkLinkColor)
            // Only the left and right padding are replaced. For example, an override of 24 with
            // layout padding 8/4/8/4 gives 24/4/24/4.
            horizontalMarginPxOverride?.let { margin ->
                val rowContainer = itemView.findViewById<ConstraintLayout>(R.id.commentRowContainer)
                rowContainer.setPadding(
                    margin,
                    rowContainer.paddingTop,
                    margin,
                    rowContainer.paddingBottom
                )
            }
        }

        private fun navigateToAuthor() {
            // When authorEid is null, tapping the avatar or the header does nothing.
            item.authorEid?.let(userClickListener)
        }

        /**
         * Options, timestamp and deletion state are rendered first. Translation, avatar and header
         * are rendered last, whatever the deleted state.
         */
        fun bind(item: CommentUiModel) {
            this.item = item

            optionsRenderer.render(item)
            timestampRenderer.render(item)
            deletableRenderer.render(item)
            // For a deleted comment the body, attachments and likes are not rendered here. Those
            // views are left to DeletableRenderer, which was given them.
            if (!item.isDeleted) {
                bodyRenderer.render(item)
                attachmentRenderer.render(item)
                renderLikes(item)
            }
            // Runs after bodyRenderer, so anything it does to the shared body TextView comes last.
            translationRenderer.render(item)
            avatarRenderer.render(item)
            renderTileHeader(item)
        }

        /**
         * A locked comment hides the like button. isSelected drives the button's selected drawable
         * state.
         */
        private fun renderLikes(model: CommentUiModel) {
            itemView.findViewById<ImageButton>(R.id.likeImageButton)
                .setVisible(!model.isLocked)
            itemView.findViewById<ImageButton>(R.id.likeImageButton)
                .isSelected = model.isLiked
            itemView.findViewById<TextView>(R.id.countersLikesTextView).text = model.likersText
            // A null likersText hides both the count and its divider. Any non-null text, even an
            // empty one, keeps them visible.
            itemView.findViewById<TextView>(R.id.countersLikesTextView)
                .setVisible(model.likersText != null)
            itemView.findViewById<TextView>(R.id.commentLikesDividerTextView)
                .setVisible(model.likersText != null)
        }

        private fun renderTileHeader(model: CommentUiModel) {
            // A failed post replaces the author name with the failure string, set in bold across
            // its whole length from 0 to length.
            if (model.isPostingFailed) {
                val failed = context.resources.getString(R.string.POST_MESSAGE_TEXT_FAILED)
                val spannableFailedString = SpannableString(failed).apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, 0)
                }
                itemView.findViewById<TextView>(R.id.messageHeaderTextView).text =
                    spannableFailedString
            } else {
                itemView.findViewById<TextView>(R.id.messageHeaderTextView).text =
                    model.authorName
            }
        }
    }

    // Uses the class's hashCode as the view type, so it stays distinct only while no other
    // delegate returns the same number.
    override fun getViewType(): Int = CommentUiModel::class.java.hashCode()

    // The position is ignored; only the item's type decides the match.
    override fun isForViewType(item: Any, position: Int): Boolean = item is CommentUiModel

    // Because a root is passed, inflate attaches the row to the new LinearLayout and returns that
    // wrapper. The holder's itemView is therefore the wrapper.
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        ViewHolder(
            context.inflater.inflate(
                R.layout.row_item_comment,
                LinearLayout(parent.context)
            )
        )

    override fun onBindViewHolder(item: CommentUiModel, holder: ViewHolder) {
        holder.bind(item)
    }
}
