package com.vallelix.module.data.model.domain

/**
 * A task as the server shows it to the signed-in user. It is for one user, a group, or split
 * between several users who each complete it; [completedBy] is who completed an unsplit task.
 */
data class TaskModel(
    val eid: String = "",
    val networkEid: String = "",
    val title: String = "",
    val body: String = "",
    val author: UserModel? = null,
    val createdAt: Long = 0,
    val dueDate: Long? = null,
    val assignee: UserModel? = null,
    val assigneeGroup: GroupModel? = null,
    val isSplit: Boolean = false,
    val isCompleted: Boolean = false,
    val completedBy: UserModel? = null,
    val completedByCount: Int = 0,
    val notCompletedByCount: Int = 0,
    val attachments: List<FileModel> = emptyList(),
    val canEdit: Boolean = false,
    val canDelete: Boolean = false,
    val canChangeStatus: Boolean = false,
)

/** A group of the network; its [kind] is "group", "business_unit" or "department". */
data class GroupModel(val eid: String = "", val name: String = "", val avatarUrl: String? = null, val kind: String = "group")
