/*
 * Shows a pinned poll as one row in a RecyclerView list. The delegate claims every
 * PinnedPollUiModel, inflates item_pinned_poll and passes binding to its ViewHolder. Each holder
 * builds one renderer per section (header, avatar, pinner, options, timestamp, answers) once, at
 * creation. Its bind method hands the item to each renderer, then sets the title, body and border.
 * Click listeners are attached once in init and read the item field only when clicked, so a click
 * is valid only after bind has run.
 */
package com.vallelix.ui.pinning

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.vallelix.controller.adapter.delegates.AdapterDelegate
import com.vallelix.controller.adapter.delegates.renderers.AnswersRenderer
import com.vallelix.controller.adapter.delegates.renderers.OptionsRenderer
import com.vallelix.controller.adapter.delegates.renderers.PinnerRenderer
import com.vallelix.controller.adapter.delegates.renderers.TileHeaderRenderer
import com.vallelix.controller.adapter.delegates.renderers.TimestampRenderer
import com.vallelix.controller.adapter.delegates.renderers.UserAuthorAvatarRenderer
import com.vallelix.extensions.ViewUtils
import com.vallelix.ui.models.Message
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.NetworkColors
import nl.vallelix.quatra.R

class PinnedPollDelegate(
    private val stringProvider: StringProvider,
    private val dateUtil: DateUtil,
    private val clickListener: (Message) -> Unit,
    private val showMoreClickListener: (Message) -> Unit
) : AdapterDelegate<PinnedPollUiModel, PinnedPollDelegate.ViewHolder> {

    override fun isForViewType(item: Any, position: Int): Boolean = item is PinnedPollUiModel

    /**
     * Every PinnedPollUiModel gets the same view type, taken from the class object's hash code, so
     * any holder made here can be recycled for any such item.
     */
    override fun getViewType(): Int = PinnedPollUiModel::class.java.hashCode()

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        ViewHolder(ViewUtils.inflate(parent, R.layout.item_pinned_poll))

    override fun onBindViewHolder(item: PinnedPollUiModel, holder: ViewHolder) = holder.bind(item)

    /**
     * Declared inner so its renderers and listeners can use the delegate's stringProvider,
     * dateUtil and click callbacks.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headerRenderer =
            TileHeaderRenderer<PinnedPollUiModel>(itemView.findViewById(R.id.messageHeaderTextView))
        private val avatarRenderer = UserAuthorAvatarRenderer<PinnedPollUiModel>(
            itemView = itemView,
            messageAvatarImageView = itemView.findViewById(R.id.messageAvatarImageView),
            messageHeaderTextView = itemView.findViewById(R.id.messageHeaderTextView)
        )
        private val pinnerRenderer = PinnerRenderer(
            pinInfoContainer = itemView.findViewById(R.id.pinInfoContainer),
            pinnerNameTextView = itemView.findViewById(R.id.pinnerNameTextView),
            pinMoreIcon = itemView.findViewById(R.id.pinMoreIcon)
        )
        private val optionsRenderer =
            OptionsRenderer(itemView.findViewById(R.id.headerOptionsCompatImageButton))
        private val timestampRenderer = TimestampRenderer(itemView.findViewById(R.id.messageTimestampTextView), itemView.findViewById(R.id.isEditedTextView),
            itemView.findViewById(R.id.isEditedDividerTextView), itemView.findViewById(R.id.messageTimestampImageView),
            itemView.findViewById(R.id.isEndedDividerTextView), itemView.findViewById(R.id.isEndedTextView), dateUtil)
        private val answersRenderer = AnswersRenderer(
            openPollDetailsButton = itemView.findViewById(R.id.openPollDetailsButton),
            answersRecyclerView = itemView.findViewById(R.id.answersRecyclerView),
            stringProvider = stringProvider,
            callbackProvider = { }
        )

        // Assigned on every bind; the listeners read it when the click happens, so a recycled
        // holder reports the item it currently shows.
        private lateinit var item: PinnedPollUiModel

        init {
            // Colors are applied once per holder at creation, not on each bind, so every row uses
            // the colors present when it was inflated.
            val networkColors = NetworkColors.getInstance()
            itemView.findViewById<TextView>(R.id.messageHeaderTextView).apply {
                setLinkTextColor(networkColors.defaultPrimaryTextColor)
                movementMethod = LinkMovementMethod.getInstance()
            }
            itemView.findViewById<MaterialButton>(R.id.readFullButton).apply {
                setTextColor(networkColors.networkButtonColor)
                // An alpha of 26 out of 255 is about 10 percent opacity, giving a faint tint of
                // the button color behind its own text.
                val buttonColorAlpha10 = ColorUtils.setAlphaComponent(networkColors.networkButtonColor, 26)

                setBackgroundColor(buttonColorAlpha10)
            }
            // The row, the read-full button and the gradient overlay all open the item through
            // clickListener; only the pin icon goes to showMoreClickListener.
            itemView.setOnClickListener { clickListener(item) }
            itemView.findViewById<MaterialButton>(R.id.readFullButton).setOnClickListener { clickListener(item) }
            itemView.findViewById<ImageView>(R.id.pinMoreIcon).setOnClickListener { showMoreClickListener(item) }
            itemView.findViewById<View>(R.id.gradientView).setOnClickListener { clickListener(item) }
        }

        fun bind(item: PinnedPollUiModel) {
            // Stored before rendering so listeners never see the previous item once this row shows
            // the new one.
            this.item = item
            pinnerRenderer.render(item)
            headerRenderer.render(item)
            optionsRenderer.render(item)
            timestampRenderer.render(item)
            answersRenderer.render(item)
            avatarRenderer.render(item)
            renderTitle(item.title)
            itemView.findViewById<TextView>(R.id.pinnedUpdateBodyTextView).text = item.body.fullText

            // Resource id 0 clears the background, so a recycled row that had a border loses it
            // when borderVisible is false.
            val containerBackground = if (item.borderVisible) R.drawable.background_pinned_messages_container else 0
            itemView.findViewById<LinearLayout>(R.id.pinnedUpdateContainer).setBackgroundResource(containerBackground)
        }

        private fun renderTitle(value: String) {
            itemView.findViewById<TextView>(R.id.messageTitleTextView).apply {
                text = value
                // A title that is empty or only whitespace hides the view, and the flag is passed
                // on every bind, so a recycled row shows its title again when the new one has
                // text.
                ViewUtils.setVisible(this, !value.isBlank())
            }
        }
    }
}
