package com.vallelix.ui

import androidx.recyclerview.widget.DiffUtil
import com.vallelix.ui.models.Message

/** Diffs two item lists: messages are the same item when their eids match, others when equal. */
class CommonDiffUtilCallback(private val oldList: List<Any>, private val newList: List<Any>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return if (old is Message && new is Message) old::class == new::class && old.eid == new.eid else old == new
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
