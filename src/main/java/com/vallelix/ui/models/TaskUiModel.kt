/*
 * The row model of the task list, which TaskListFragment fills from TaskModel; TaskItemUiModel is
 * its only kind here.
 */
package com.vallelix.ui.models

import java.util.Date

/** A row of a task list. */
sealed class TaskUiModel {
    data class TaskItemUiModel(
        val eid: String,
        val title: CharSequence?,
        val isCompleted: Boolean,
        val isAllowedToChangeStatus: Boolean,
        val assigneeAvatarUrl: String? = null,
        val hasAttachments: Boolean = false,
        val showSharedIcon: Boolean = false,
        val showSplitIcon: Boolean = false,
        val dueDate: Date? = null,
        val assignmentLabel: String? = null,
        val completedByLabel: String? = null,
    ) : TaskUiModel()
}
