/*
 * Binds pinned-update rows in a RecyclerView by mapping each PinnedUpdateUiModel onto the
 * item_pinned_update layout. The adapter matches items through isForViewType, creates a ViewHolder
 * per inflated row, and calls bind on each display. The ViewHolder hands the header, avatar,
 * timestamp and pinner sections to renderers, then picks between body text, an image preview or a
 * placeholder string. Click handlers are attached once, when the holder is created, and they read
 * whichever item was bound most recently.
 */
package com.vallelix.ui.pinning

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.vallelix.api.GlideApp
import com.vallelix.controller.adapter.delegates.AdapterDelegate
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.TileHeaderRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.inflate
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.Message
import com.vallelix.util.DateUtil
import com.vallelix.util.NetworkColors
import nl.vallelix.quatra.R

/**
 * The two listeners receive the bound model itself, which is a Message. clickListener serves both
 * the row and the read-full button, while showMoreClickListener serves only the pin "more" icon.
 */
class PinnedUpdateDelegate(
    private val dateUtil: DateUtil,
    private val clickListener: (Message) -> Unit,
    private val showMoreClickListener: (Message) -> Unit
) : AdapterDelegate<PinnedUpdateUiModel, PinnedUpdateDelegate.ViewHolder> {

    /**
     * The view type is the hash code of the model's Class object, so every pinned-update row
     * shares one type and can reuse another's holder.
     */
    override fun getViewType() = PinnedUpdateUiModel::class.java.hashCode()

    override fun isForViewType(item: Any, position: Int) = item is PinnedUpdateUiModel

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_pinned_update))
    }

    override fun onBindViewHolder(item: PinnedUpdateUiModel, holder: ViewHolder) {
        holder.bind(item)
    }

    /**
     * It is an inner class so its click handlers and timestampRenderer can reach the delegate's
     * listeners and dateUtil.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This renderer and avatarRenderer receive the same header TextView.
         */
        private val headerRenderer = TileHeaderRenderer<PinnedUpdateUiModel>(
            header = itemView.findViewById(R.id.messageHeaderTextView)
        )

        private val avatarRenderer = UserAuthorAvatarRenderer<PinnedUpdateUiModel>(
            itemView = itemView,
            messageAvatarImageView = itemView.findViewById(R.id.messageAvatarImageView),
            messageHeaderTextView = itemView.findViewById(R.id.messageHeaderTextView)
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

        private val pinnerRenderer = PinnerRenderer(
            pinInfoContainer = itemView.findViewById(R.id.pinInfoContainer),
            pinnerNameTextView = itemView.findViewById(R.id.pinnerNameTextView),
            pinMoreIcon = itemView.findViewById(R.id.pinMoreIcon)
        )

        /**
         * Set only in bind. The click lambdas in init read it when a click happens, so they act on
         * the current item after recycling; a click before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var item: PinnedUpdateUiModel

        init {
            // LinkMovementMethod makes links inside the header text respond to taps, and they are
            // drawn in the network's primary text color.
            itemView.findViewById<TextView>(R.id.messageHeaderTextView).apply {
                setLinkTextColor(NetworkColors.getInstance().defaultPrimaryTextColor)
                movementMethod = LinkMovementMethod.getInstance()
            }

            itemView.findViewById<MaterialButton>(R.id.readFullButton).apply {
                setTextColor(NetworkColors.getInstance().networkButtonColor)

                // An alpha of 26 out of 255 is about 10% opacity, which gives the button a faint
                // tint of the same color as its text.
                setBackgroundColor(ColorUtils.setAlphaComponent(NetworkColors.getInstance().networkButtonColor, 26))

                setOnClickListener { clickListener(item) }
            }

            // Tapping anywhere on the row has the same effect as the read-full button.
            itemView.setOnClickListener { clickListener(item) }

            itemView.findViewById<ImageView>(R.id.pinMoreIcon).apply {
                setOnClickListener { showMoreClickListener(item) }
            }
        }

        fun bind(item: PinnedUpdateUiModel) {
            // This must be assigned before rendering so the click handlers and the render calls
            // see the same item.
            this.item = item

            headerRenderer.render(item)
            avatarRenderer.render(item)
            timestampRenderer.render(item)
            pinnerRenderer.render(item)

            // Holders are recycled, so the image count left visible by an earlier slider row has
            // to be hidden on every bind.
            itemView.findViewById<TextView>(R.id.pinnedUpdateImageCount).setVisible(false)
            // Likewise the body shows and the image hides until an attachment branch says otherwise.
            itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).setVisible(true)
            itemView.findViewById<MaterialCardView>(R.id.pinnedUpdateImageViewContainer).setVisible(false)

            // The body text is set even when it is blank; the attachment branches below may then
            // overwrite it with a placeholder.
            itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).text = item.body.fullText

            // Attachments affect the row only when the body is blank, and only the first one is
            // used. For example, a body of spaces with an Image as its first attachment shows the
            // image preview, while a body of "Hi" with the same attachment shows just "Hi".
            if (item.body.fullText.isBlank() && item.attachments.isNotEmpty()) {
                when (val firstAttachment = item.attachments.first()) {
                    is AttachmentUiModel.Image -> {
                        itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).setVisible(false)
                        itemView.findViewById<MaterialCardView>(R.id.pinnedUpdateImageViewContainer).setVisible(true)

                        GlideApp
                            .with(itemView.context)
                            .load(firstAttachment.previewUrl)
                            .into(itemView.findViewById<ImageView>(R.id.pinnedUpdateImageView))
                    }
                    is AttachmentUiModel.Slider -> {
                        itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).setVisible(false)
                        itemView.findViewById<MaterialCardView>(R.id.pinnedUpdateImageViewContainer).setVisible(true)

                        // The slider must be non-empty, otherwise first() throws.
                        val firstImage = firstAttachment.attachments.first()

                        GlideApp
                            .with(itemView.context)
                            .load(firstImage.previewUrl)
                            .into(itemView.findViewById<ImageView>(R.id.pinnedUpdateImageView))

                        itemView.findViewById<TextView>(R.id.pinnedUpdateImageCount).apply {
                            setVisible(true)
                            // NUMBER_OF_IMAGES is formatted with the number of slides, so a slider
                            // holding 3 images passes 3 into the string.
                            text = itemView.context.getString(
                                R.string.NUMBER_OF_IMAGES,
                                firstAttachment.attachments.count()
                            )
                        }
                    }
                    is AttachmentUiModel.File -> {
                        // Files have no preview here. The blank body is replaced by a placeholder
                        // string and the image card stays hidden.
                        itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).apply {
                            setVisible(true)
                            text = itemView.context.getString(R.string.PINNED_UPDATE_FILES_PLACEHOLDER)
                        }
                        itemView.findViewById<MaterialCardView>(R.id.pinnedUpdateImageViewContainer).setVisible(false)
                    }
                    is AttachmentUiModel.Url -> {
                        // Links are handled like files, with their own placeholder string.
                        itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).apply {
                            setVisible(true)
                            text = itemView.context.getString(R.string.PINNED_UPDATE_EMBED_PLACEHOLDER)
                        }
                        itemView.findViewById<MaterialCardView>(R.id.pinnedUpdateImageViewContainer).setVisible(false)
                    }
                    is AttachmentUiModel.Video -> {
                        // Videos get their own placeholder and no thumbnail.
                        itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).apply {
                            setVisible(true)
                            text = itemView.context.getString(R.string.PINNED_UPDATE_VIDEO_PLACEHOLDER)
                        }
                        itemView.findViewById<MaterialCardView>(R.id.pinnedUpdateImageViewContainer).setVisible(false)
                    }
                }
            }

            itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).apply {
                doOnPreDraw {
                }
            }

            // A resource id of 0 makes setBackgroundResource remove the background. This clears
            // the border that a recycled holder may still have from a previous item.
            val backgroundResource = if (item.borderVisible) {
                R.drawable.background_pinned_messages_container
            } else {
                0
            }
            itemView.findViewById<LinearLayout>(R.id.pinnedUpdateContainer).setBackgroundResource(backgroundResource)
        }
    }
}
