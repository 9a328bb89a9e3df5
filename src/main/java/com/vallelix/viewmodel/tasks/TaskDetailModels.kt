/*
 * Declares the actions, results and state of the task detail screen. The view model posts
 * TasksDetailAction values, its interactor answers with TaskDetailResult values, and the reducer
 * folds those into TaskDetailState. The state keeps the mapped task, two loading flags and six
 * one-time events in OneShot wrappers. TaskDetailUiModel is the flat, display-ready form of a
 * task, holding labels and counts that the view model has already computed.
 */
package com.vallelix.viewmodel.tasks

import com.vallelix.module.data.model.domain.FileDownload
import com.vallelix.module.data.model.domain.FileModel
import com.vallelix.module.data.model.domain.TaskModel
import com.vallelix.ui.models.BodyUiModel
import com.vallelix.ui.models.HasBody
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.viewmodel.rx.OneShot
import java.util.Date

sealed class TasksDetailAction {
    data class LoadDetailData(val networkEid: String, val taskEid: String) : TasksDetailAction()
    data class SubscribeToDetailData(val networkEid: String, val taskEid: String) : TasksDetailAction()

    /** [fileDownload] is null for a file that cannot be downloaded. */
    data class OnFileClicked(val fileEid: String, val mimeType: String, val fileDownload: FileDownload?) : TasksDetailAction()
    data class UpdateStatus(val networkEid: String, val taskEid: String, val isCompleted: Boolean) : TasksDetailAction()
    data class DeleteTask(val networkEid: String, val taskEid: String) : TasksDetailAction()
    data class HandleUrlClick(val url: String) : TasksDetailAction()
}

sealed class TaskDetailResult {
    data class LoadingSucceeded(val userEid: String, val task: TaskModel, val taskManagement: Boolean) : TaskDetailResult()
    /**
     * The reducer clears the task on this result, so the next load shows the full progress
     * indicator again.
     */
    object NoCachedData : TaskDetailResult()
    data class LoadingFailed(val throwable: Throwable) : TaskDetailResult()
    /**
     * Carries the eids of the load for both a first load and a refresh; the reducer tells them
     * apart by whether a task is already in the state.
     */
    data class LoadingStarted(val networkEid: String, val taskEid: String) : TaskDetailResult()
    object LoadingCompleted : TaskDetailResult()
    object TaskDeleted : TaskDetailResult()

    /** A file could not be downloaded: the screen makes sure that the app may write to storage. */
    data class FileDownloadedError(val fileEid: String? = null) : TaskDetailResult()
    /**
     * selectedPosition indexes both lists, which are read in parallel.
     */
    data class OpenImages(val imageUrls: List<String>, val imageNames: List<String>, val selectedPosition: Int) : TaskDetailResult()
    object DownloadStarted : TaskDetailResult()
    data class Navigation(val navigateTo: NavigateTo) : TaskDetailResult()
}

/** A task as its screen shows it; the assignee is a user or a group, or the task is split between users. */
data class TaskDetailUiModel(
    val eid: String,
    val title: String,
    val authorName: String?,
    val dateCreated: String,
    override val body: BodyUiModel,
    val attachments: List<FileModel>,
    val isCompleted: Boolean,
    val isAllowedToChangeStatus: Boolean,
    val isShowSplitTask: Boolean,
    val assignedToLabel: String?,
    val assignedToAvatarUrl: String?,
    val assignedToUserEid: String?,
    val assignedToGroupEid: String?,
    val completedByMultipleLabel: String?,
    val completedByLabel: String?,
    val completedByAvatarUrl: String?,
    val completedByEid: String?,
    val completedByCount: Int,
    val notCompletedByCount: Int,
    val dueDate: Date?,
    val canEditTask: Boolean,
    val canDeleteTask: Boolean,
) : HasBody

data class TaskDetailState(
    val task: TaskDetailUiModel?,
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val taskDeleted: OneShot<Unit>,
    val requestStoragePermission: OneShot<Unit>,
    val showSnackbar: OneShot<SnackbarType>,
    val openImagesScreen: OneShot<TaskDetailResult.OpenImages>,
    val error: OneShot<Throwable>,
    val navigateTo: OneShot<NavigateTo>,
) : UiStateWithId {
    /**
     * Each OneShot field is listed so that it is retired when a new observer attaches.
     */
    override fun resetId() = OneShot.retire(taskDeleted, requestStoragePermission, showSnackbar, openImagesScreen, error, navigateTo)

    /**
     * The only snackbar is the download-started notice.
     */
    enum class SnackbarType { DOWNLOAD_STARTED }
}
