/*
 * Contract for one kind of row. getViewType must differ between the delegates of one adapter, and
 * onBindViewHolder gets only items that its isForViewType accepted.
 */
package com.vallelix.controller.adapter.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Draws one kind of item in a [com.vallelix.controller.adapter.DelegatableAdapter]. */
interface AdapterDelegate<T, VH : RecyclerView.ViewHolder> {
    fun getViewType(): Int
    fun isForViewType(item: Any, position: Int): Boolean
    fun onCreateViewHolder(parent: ViewGroup): VH
    fun onBindViewHolder(item: T, holder: VH)
}
