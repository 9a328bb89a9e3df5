/*
 * Renders task rows for a RecyclerView adapter by claiming TaskItemUiModel items, inflating
 * row_task and binding each item into a ViewHolder. Each holder creates its click and check
 * listeners once and keeps the last bound task, so those listeners report that task's eid to the
 * constructor callbacks. The taskRedesignEnabled flag picks one of two layouts within the same
 * row, and each branch of bind hides the views the other branch uses.
 */
package com.vallelix.controller.adapter.delegates

import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.api.GlideApp
import com.vallelix.extensions.inflate
import com.vallelix.extensions.setCheckedSilently
import com.vallelix.extensions.setDrawableColorFilter
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.TaskUiModel
import com.vallelix.util.NetworkColors
import kotlinx.android.synthetic.main.row_task.view.*
import nl.vallelix.quatra.R
import org.threeten.bp.DateTimeUtils

class TaskDelegate (
    private val updateTaskStatusClickListener: (String, Boolean) -> Unit = { _, _ -> },
    private val showTaskDetailClickListener: (String) -> Unit = {},
    private val taskRedesignEnabled: Boolean
) : AdapterDelegate<TaskUiModel.TaskItemUiModel, TaskDelegate.ViewHolder> {

    // Every task item shares this one view type, derived from the model class's hash code.
    override fun getViewType() = TaskUiModel.TaskItemUiModel::class.java.hashCode()

    override fun isForViewType(item: Any, position: Int) = item is TaskUiModel.TaskItemUiModel

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(inflate(parent, R.layout.row_task))
    }

    override fun onBindViewHolder(item: TaskUiModel.TaskItemUiModel, holder: ViewHolder) {
        holder.bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bind; a listener firing before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var task: TaskUiModel.TaskItemUiModel

        /**
         * Read once when the holder is built, so later color changes do not reach existing
         * holders.
         */
        private val toolbarBgColor = NetworkColors.getInstance().toolbarBgColor

        /**
         * Built once per holder and reused across binds; it reads the task field when it fires, so
         * it acts on whatever item is bound at that moment.
         */
        private val onCompletedCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { _, isChecked ->
                updateTaskStatus(task, isChecked)
            }

        init {
            itemView.taskContainerLayout.setOnClickListener { showTaskDetailClickListener(task.eid) }

            // Clicks on the container are forwarded to the checkbox while it is enabled
            itemView.completedCheckBoxContainer.setOnClickListener { if (itemView.completedCheckBox.isEnabled) itemView.completedCheckBox.performClick() }
        }

        fun bind(task: TaskUiModel.TaskItemUiModel) {
            this.task = task

            itemView.titleTextView.text = task.title
            itemView.titleTextView.isEnabled = task.isAllowedToChangeStatus
            itemView.completedCheckBox.isEnabled = task.isAllowedToChangeStatus
            // Uses setCheckedSilently with the holder's own listener rather than assigning
            // isChecked directly.
            itemView.completedCheckBox.setCheckedSilently(task.isCompleted, onCompletedCheckedChangeListener)
            itemView.completedCheckBox.setDrawableColorFilter(toolbarBgColor)

            if (taskRedesignEnabled) {
                itemView.assignmentTextView.visibility = View.GONE
                itemView.completedByTextView.visibility = View.GONE
                itemView.attachmentsImageView.visibility = View.GONE

                itemView.assigneeAvatar.setVisible(true)
                // Loads the avatar into the view's target, cropped to a circle, with a placeholder
                // drawable.
                GlideApp.with(itemView)
                    .load(task.assigneeAvatarUrl)
                    .placeholder(R.drawable.icons_user_avatar_placeholder)
                    .circleCrop()
                    .into(itemView.assigneeAvatar.target)
                itemView.attachmentsImageViewNew.visibility = if (task.hasAttachments) View.VISIBLE else View.GONE
                itemView.sharedTaskIcon.visibility = if (task.showSharedIcon) View.VISIBLE else View.GONE
                itemView.splitTaskIcon.visibility = if (task.showSplitIcon) View.VISIBLE else View.GONE

                if (task.dueDate != null) {
                    itemView.dueDateTextView.visibility = View.VISIBLE
                    // Converts dueDate to epoch milliseconds through ThreeTenBP and formats only
                    // the date part.
                    itemView.dueDateTextView.text = DateUtils.formatDateTime(
                        itemView.context,
                        DateTimeUtils.toInstant(task.dueDate).toEpochMilli(),
                        DateUtils.FORMAT_SHOW_DATE
                    )
                } else {
                    itemView.dueDateTextView.visibility = View.GONE
                    // Clearing the text keeps a recycled row from holding an earlier item's date.
                    itemView.dueDateTextView.text = null
                }
            } else {
                // Each label is hidden when it is null or empty, so blank labels take no space.
                itemView.assignmentTextView.text = task.assignmentLabel
                itemView.assignmentTextView.visibility = if (task.assignmentLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
                itemView.completedByTextView.text = task.completedByLabel
                itemView.completedByTextView.visibility = if (task.completedByLabel.isNullOrEmpty()) View.GONE else View.VISIBLE
                itemView.attachmentsImageView.visibility = if (task.hasAttachments) View.VISIBLE else View.GONE
                // Redesign-only views are hidden here so the row shows only the legacy set.
                itemView.attachmentsImageViewNew.visibility = View.GONE
                itemView.dueDateTextView.visibility = View.GONE
                itemView.sharedTaskIcon.setVisible(false)
                itemView.splitTaskIcon.setVisible(false)
            }
        }

        /**
         * Re-applies the toolbar tint to the checkbox, then passes the eid and new checked state
         * to the callback.
         */
        private fun updateTaskStatus(task: TaskUiModel.TaskItemUiModel, isChecked: Boolean) {
            itemView.completedCheckBox.setDrawableColorFilter(toolbarBgColor)
            updateTaskStatusClickListener(task.eid, isChecked)
        }
    }
}
