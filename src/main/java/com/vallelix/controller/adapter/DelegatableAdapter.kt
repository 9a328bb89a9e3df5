/*
 * Routes each item to the first registered delegate whose isForViewType accepts it. That
 * delegate's number then serves as the item's view type.
 */
package com.vallelix.controller.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.controller.adapter.delegates.AdapterDelegate

/** A RecyclerView adapter that hands each item to the first delegate that takes it. */
class DelegatableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Order matters: for each item the earliest delegate that accepts it wins, so register more
     * specific delegates first.
     */
    private val delegates = mutableListOf<AdapterDelegate<Any, RecyclerView.ViewHolder>>()

    var items: List<Any> = emptyList()
        private set

    @Suppress("UNCHECKED_CAST")
    fun addDelegate(delegate: AdapterDelegate<*, *>) {
        delegates.add(delegate as AdapterDelegate<Any, RecyclerView.ViewHolder>)
    }

    /** Replaces the items and rebinds only those the callback finds changed. */
    fun setItemsWithDiffs(newItems: List<Any>, diffCallback: DiffUtil.Callback) {
        // The diff runs before items is replaced, so the callback must already hold both the old
        // and the new list. The diff is computed on the calling thread.
        val result = DiffUtil.calculateDiff(diffCallback)
        items = newItems
        result.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int = delegateFor(position).getViewType()

    /**
     * Holders are created by view type alone, so two delegates returning the same number would get
     * each other's holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates.first { it.getViewType() == viewType }.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        delegateFor(position).onBindViewHolder(items[position], holder)

    /**
     * An item that no delegate accepts throws here, on the first getItemViewType or bind call for
     * it.
     */
    private fun delegateFor(position: Int) = delegates.firstOrNull { it.isForViewType(items[position], position) }
        ?: throw IllegalArgumentException("No delegate for ${items[position]::class.java.simpleName}")
}
