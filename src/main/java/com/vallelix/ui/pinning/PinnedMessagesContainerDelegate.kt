/*
 * Displays a horizontally swipeable set of pinned messages as a single row of the outer list. The
 * delegate builds one ViewHolder per row. That holder hosts a ViewPager2, whose inner
 * DelegatableAdapter draws each pinned message with the update, news or poll delegate. A TabLayout
 * acts as the page indicator. Each bind diffs the new message list into the pager and adjusts the
 * indicator's visibility and the pager margins. Taps on a page and page swipes are reported with
 * both the row's position and the page's index.
 */
package com.vallelix.ui.pinning

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.vallelix.controller.adapter.DelegatableAdapter
import com.vallelix.controller.adapter.delegates.AdapterDelegate
import com.vallelix.extensions.inflate
import com.vallelix.extensions.setVisible
import com.vallelix.ui.CommonDiffUtilCallback
import com.vallelix.ui.models.Message
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import kotlinx.android.synthetic.main.layout_pinned_items.view.*
import nl.vallelix.quatra.R

class PinnedMessagesContainerDelegate(
    private val dateUtil: DateUtil,
    private val stringProvider: StringProvider,
    private val pinnedMessageClickListener: (message: Message, messageListItemUiModelPos: Int, pinnedMessagePos: Int) -> Unit,
    private val pinnedItemsSwipeListener: (messageListItemUiModelPos: Int, pinnedMessagePos: Int) -> Unit,
    private val showMoreClickListener: (Message) -> Unit,
) : AdapterDelegate<PinnedItemsUiModel, PinnedMessagesContainerDelegate.ViewHolder> {

    /**
     * The view type comes from the model class, so isForViewType and this value both key on
     * PinnedItemsUiModel.
     */
    override fun getViewType(): Int = PinnedItemsUiModel::class.java.hashCode()

    override fun isForViewType(item: Any, position: Int): Boolean = item is PinnedItemsUiModel

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder =
        ViewHolder(parent.inflate(R.layout.layout_pinned_items))

    override fun onBindViewHolder(item: PinnedItemsUiModel, holder: ViewHolder) = holder.bind(item)

    /**
     * A wrapper class for providing pinned messages.
     * Self-updating behaviour can be achieved by calling [bind] on every update.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // This stays null until the first bind, and it is replaced on every bind, so the listeners
        // always look up the latest list.
        private var item: PinnedItemsUiModel? = null

        // Maps a tapped message to its page index by equality. With three pinned messages, tapping
        // the second gives 1. Before any bind, the null item yields NO_POSITION.
        private val clickListener: (Message) -> Unit = { message ->
            val pos = item?.pinnedMessages?.indexOf(message) ?: RecyclerView.NO_POSITION
            pinnedMessageClickListener(message, bindingAdapterPosition, pos)
        }

        // Reports the selected page together with the row's current adapter position, so the
        // receiver can tell which container was swiped.
        private val viewPagerCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pinnedItemsSwipeListener(bindingAdapterPosition, position)
            }
        }

        // Built once per holder, so pages are diffed rather than recreated on rebind. All three
        // delegates share clickListener, so taps on any page type reach the index mapping above.
        private val pinnedItemsAdapter = DelegatableAdapter().apply {
            addDelegate(PinnedUpdateDelegate(dateUtil, clickListener, showMoreClickListener))
            addDelegate(PinnedNewsItemDelegate(dateUtil, clickListener, showMoreClickListener))
            addDelegate(PinnedPollDelegate(stringProvider, dateUtil, clickListener, showMoreClickListener))
        }

        // The adapter must be set before attach, because TabLayoutMediator needs an adapter on the
        // ViewPager2 when it attaches. The empty configure lambda leaves the tabs as plain
        // indicators.
        init {
            itemView.pinnedItemsViewPager.adapter = pinnedItemsAdapter

            TabLayoutMediator(itemView.indicatorTabLayout, itemView.pinnedItemsViewPager) { _, _ -> }.attach()
            itemView.pinnedItemsViewPager.registerOnPageChangeCallback(viewPagerCallback)
        }

        fun bind(item: PinnedItemsUiModel) {
            this.item = item

            // Diffing the old list against the new one rebinds only the changed pages and keeps
            // the current page, instead of resetting the pager.
            pinnedItemsAdapter.setItemsWithDiffs(
                item.pinnedMessages,
                CommonDiffUtilCallback(pinnedItemsAdapter.items, item.pinnedMessages)
            )

            itemView.indicatorTabLayout.setVisible(item.tabsVisible)

            // With tabs shown, the top and side margins use the default size and the bottom margin
            // is 0. Without tabs, all four margins use the small size.
            val margin = if (item.tabsVisible) {
                itemView.resources.getDimensionPixelSize(R.dimen.view_default_margin)
            } else {
                itemView.resources.getDimensionPixelSize(R.dimen.view_margin_small)
            }
            val bottomMargin = if (item.tabsVisible) {
                0
            } else {
                itemView.resources.getDimensionPixelSize(R.dimen.view_margin_small)
            }
            // The cast to LinearLayout.LayoutParams holds only while the pager's parent in
            // layout_pinned_items is a LinearLayout.
            itemView.pinnedItemsViewPager.updateLayoutParams<LinearLayout.LayoutParams> {
                topMargin = margin
                marginStart = margin
                marginEnd = margin
                this.bottomMargin = bottomMargin
            }
        }
    }
}
