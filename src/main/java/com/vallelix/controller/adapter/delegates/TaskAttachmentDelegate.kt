/*
 * Draws file attachments as plain text rows built in code, and reports taps to the given listener.
 */
package com.vallelix.controller.adapter.delegates

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.module.data.model.domain.FileModel
import nl.vallelix.vallelix.R

/** A file attached to a task, as a line with its name; a tap reports the file. */
class TaskAttachmentDelegate(private val fileClickListener: (FileModel) -> Unit) :
    AdapterDelegate<FileModel, TaskAttachmentDelegate.ViewHolder> {

    /**
     * The view type is the FileModel class's hash code, so no other delegate in the same adapter
     * may return that number.
     */
    override fun getViewType() = FileModel::class.java.hashCode()

    override fun isForViewType(item: Any, position: Int) = item is FileModel

    /**
     * The row is a TextView made in code with small vertical padding, with no layout file.
     */
    override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(TextView(parent.context).apply {
        id = R.id.fileNameTextView
        val padding = resources.getDimensionPixelSize(R.dimen.view_margin_small)
        setPadding(0, padding, 0, padding)
    })

    override fun onBindViewHolder(item: FileModel, holder: ViewHolder) {
        (holder.itemView as TextView).text = item.name
        // The listener is set on every bind, so a recycled row reports the file it now shows.
        holder.itemView.setOnClickListener { fileClickListener(item) }
    }

    class ViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView)
}
