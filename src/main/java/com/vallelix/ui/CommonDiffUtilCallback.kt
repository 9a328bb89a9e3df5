/*
 * Tells DiffUtil how the items of an old and a new list of mixed adapter items relate, position by
 * position, for a RecyclerView update.
 */
package com.vallelix.ui

import androidx.recyclerview.widget.DiffUtil
import com.vallelix.ui.models.Message
import com.vallelix.ui.pinning.PinnedItemsUiModel

/**
 * Diffs two item lists: messages are the same item when their eids match, the pinned carousel is
 * always the same item (its pages diff themselves), others are the same when equal.
 */
class CommonDiffUtilCallback(private val oldList: List<Any>, private val newList: List<Any>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return when {
            // Requiring the same class turns a message that changes class into a removal plus an
            // insertion.
            old is Message && new is Message -> old::class == new::class && old.eid == new.eid
            old is PinnedItemsUiModel && new is PinnedItemsUiModel -> true
            else -> old == new
        }
    }

    // A payload lets the carousel's holder be bound again in place, so it keeps its page.
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
        newList[newItemPosition].takeIf { it is PinnedItemsUiModel }

    /**
     * A changed carousel fails this equality check and so reaches getChangePayload; other changed
     * items get a null payload and a full rebind.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
