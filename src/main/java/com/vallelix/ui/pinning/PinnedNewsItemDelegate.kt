/*
 * Renders one pinned news message as a page inside the pinned-messages pager. Each ViewHolder
 * builds its renderers once, from the views found in item_pinned_news. bind then passes the
 * current model to each renderer and sets the remaining fields directly. The click listeners are
 * attached once in init, and they read the item stored by the latest bind, so a recycled holder
 * reports the message it is currently showing. Taps on the card or the read button go to
 * clickListener, and the more icon goes to showMoreClickListener.
 */
package com.vallelix.ui.pinning

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.controller.adapter.delegates.AdapterDelegate
import com.vallelix.controller.adapter.delegates.renderers.HeaderImageRenderer
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.RecipientRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.inflate
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.Message
import com.vallelix.util.DateUtil
import com.vallelix.util.NetworkColors
import kotlinx.android.synthetic.main.item_pinned_news.view.*
import nl.vallelix.quatra.R

class PinnedNewsItemDelegate(
    private val dateUtil: DateUtil,
    private val clickListener: (Message) -> Unit,
    private val showMoreClickListener: (Message) -> Unit,
) : AdapterDelegate<PinnedNewsItemUiModel, PinnedNewsItemDelegate.ViewHolder> {

    /**
     * The view type is keyed on the model class, matching isForViewType, so the inner adapter
     * routes news items here.
     */
    override fun getViewType(): Int = PinnedNewsItemUiModel::class.java.hashCode()

    override fun isForViewType(item: Any, position: Int): Boolean = item is PinnedNewsItemUiModel

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = parent.inflate(R.layout.item_pinned_news)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(item: PinnedNewsItemUiModel, holder: ViewHolder) = holder.bind(item)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // bind must run before any click is delivered, since the listeners in init read this
        // lateinit property.
        private lateinit var item: PinnedNewsItemUiModel

        // Each renderer looks up its views once, when the holder is created, so item_pinned_news
        // must contain every id passed here.
        private val pinnerRenderer = PinnerRenderer(
            pinInfoContainer = itemView.findViewById(R.id.pinInfoContainer),
            pinnerNameTextView = itemView.findViewById(R.id.pinnerNameTextView),
            pinMoreIcon = itemView.findViewById(R.id.pinMoreIcon),
        )

        private val headerImageRenderer = HeaderImageRenderer(
            parentView = itemView,
            headerImageView = itemView.findViewById(R.id.headerImageView),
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

        private val recipientRenderer = RecipientRenderer(
            recipientLabelTextView = itemView.findViewById(R.id.recipientLabelTextView),
        )

        private val avatarRenderer = UserAuthorAvatarRenderer<PinnedNewsItemUiModel>(
            itemView = itemView,
            messageAvatarImageView = itemView.findViewById(R.id.messageAvatarImageView),
            messageHeaderTextView = itemView.findViewById(R.id.messageHeaderTextView),
        )

        init {
            // The network colors are read once per holder, so holders that already exist keep the
            // colors they were created with.
            NetworkColors.getInstance().let {
                itemView.readFullButton.setTextColor(it.networkButtonColor)
                // An alpha of 26 out of 255 gives a faint tint of the button colour, about 10%
                // opacity. For example, 0xFF2266AA becomes 0x1A2266AA.
                val backgroundColor = ColorUtils.setAlphaComponent(it.networkButtonColor, 26)
                itemView.readFullButton.setBackgroundColor(backgroundColor)
            }

            // The whole card and the read button both open the message. Only the more icon opens
            // the options.
            itemView.setOnClickListener { clickListener(item) }
            itemView.readFullButton.setOnClickListener { clickListener(item) }
            itemView.pinMoreIcon.setOnClickListener { showMoreClickListener(item) }
        }

        // The item is stored first so the listeners set in init refer to this model from now on.
        fun bind(item: PinnedNewsItemUiModel) {
            this.item = item
            pinnerRenderer.render(item)
            headerImageRenderer.render(item.headerImageUrl)
            timestampRenderer.render(item)
            recipientRenderer.render(item.recipientsBadge)
            avatarRenderer.render(item)

            // A resource id of 0 clears the background, so a reused holder does not keep a border
            // from an earlier item.
            itemView.pinnedNewsItemContainer.setBackgroundResource(
                when {
                    item.borderVisible -> R.drawable.background_pinned_messages_container
                    else -> 0
                }
            )

            // The header options button stays hidden on every pinned news card, whatever the model
            // holds.
            itemView.headerOptionsCompatImageButton.setVisible(false)
            // The title and author name are written straight from the model, besides whatever the
            // avatar renderer draws in the header.
            itemView.message_news_title_text_view.text = item.title
            itemView.author_header.text = item.authorName
        }
    }
}
