/*
 * Task detail view model on the coroutine base. Its public calls post actions tagged with the
 * stored network eid, and its reducer folds the interactor's results into TaskDetailState. Loading
 * flags rise and fall around each load, and one-time results become OneShot events. A loaded
 * TaskModel is mapped by detail into TaskDetailUiModel, with a formatted creation date, fallback
 * labels and counts.
 */
package com.vallelix.viewmodel.tasks

import com.vallelix.module.data.model.domain.FileDownload
import com.vallelix.module.data.model.domain.FileModel
import com.vallelix.ui.models.BodyUiModel
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.coroutines.CoViewModel
import com.vallelix.viewmodel.rx.OneShot
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import nl.vallelix.vallelix.R
import java.util.Date
import javax.inject.Inject

@FlowPreview
@ExperimentalCoroutinesApi
class TaskDetailViewModel @Inject constructor(
    interactor: TaskDetailInteractor,
    private val sharedStorageUtils: SharedStorageUtils,
    private val stringProvider: StringProvider,
    private val dateUtil: DateUtil,
) : CoViewModel<TasksDetailAction, TaskDetailResult, TaskDetailState>(interactor) {
    /**
     * Read from preferences on every call, so each action uses the network stored at that moment.
     * It throws NullPointerException when no network eid is stored.
     */
    private val networkEid get() = sharedStorageUtils.networkEid!!

    override fun getDefaultState() = TaskDetailState(null, false, false, OneShot.empty(), OneShot.empty(), OneShot.empty(),
        OneShot.empty(), OneShot.empty(), OneShot.empty())

    /**
     * One exhaustive when handles every result kind. LoadingFailed and LoadingCompleted both clear
     * the two loading flags, and each event is stored as a fresh OneShot so it can be read once.
     */
    override fun stateReducer(): (TaskDetailState, TaskDetailResult) -> TaskDetailState = { state, result ->
        when (result) {
            // A task on screen reloads behind the pull-to-refresh spinner, a first load behind the progress bar.
            is TaskDetailResult.LoadingStarted -> if (state.task == null) state.copy(isLoading = true) else state.copy(isRefreshing = true)
            is TaskDetailResult.LoadingCompleted -> state.copy(isLoading = false, isRefreshing = false)
            is TaskDetailResult.LoadingFailed -> state.copy(isLoading = false, isRefreshing = false, error = OneShot(result.throwable))
            is TaskDetailResult.LoadingSucceeded -> state.copy(task = detail(result))
            is TaskDetailResult.NoCachedData -> state.copy(task = null)
            is TaskDetailResult.TaskDeleted -> state.copy(taskDeleted = OneShot(Unit))
            is TaskDetailResult.FileDownloadedError -> state.copy(requestStoragePermission = OneShot(Unit))
            is TaskDetailResult.OpenImages -> state.copy(openImagesScreen = OneShot(result))
            is TaskDetailResult.DownloadStarted -> state.copy(showSnackbar = OneShot(TaskDetailState.SnackbarType.DOWNLOAD_STARTED))
            is TaskDetailResult.Navigation -> state.copy(navigateTo = OneShot(result.navigateTo))
        }
    }

    /** Split tasks come with task management: without it, a split task shows only its own assignee line. */
    private fun detail(result: TaskDetailResult.LoadingSucceeded) = with(result.task) {
        // Arguments are positional and must follow TaskDetailUiModel's field order. The label
        // falls back from assignee to group to the split-task text. A split task with 3 done and 2
        // open gets TASK_COMPLETED_COUNT formatted with 3 and 5; other tasks get null. dueDate is
        // taken as epoch milliseconds.
        TaskDetailUiModel(
            eid, title, author?.name, dateUtil.formatTimestamp(createdAt), BodyUiModel(body), attachments, isCompleted, canChangeStatus,
            isSplit && result.taskManagement,
            assignee?.name ?: assigneeGroup?.name ?: stringProvider.getString(R.string.SPLIT_TASK),
            assignee?.avatarUrl ?: assigneeGroup?.avatarUrl, assignee?.eid, assigneeGroup?.eid,
            if (isSplit) stringProvider.getString(R.string.TASK_COMPLETED_COUNT, completedByCount, completedByCount + notCompletedByCount) else null,
            completedBy?.name, completedBy?.avatarUrl, completedBy?.eid, completedByCount, notCompletedByCount,
            dueDate?.let { Date(it) }, canEdit, canDelete,
        )
    }

    /**
     * Subscribing posts a different action from a one-off load; fetchData and refreshData both
     * post the one-off load.
     */
    fun loadData(taskEid: String) = postAction(TasksDetailAction.SubscribeToDetailData(networkEid, taskEid))

    fun fetchData(taskEid: String) = postAction(TasksDetailAction.LoadDetailData(networkEid, taskEid))

    fun refreshData(taskEid: String) = postAction(TasksDetailAction.LoadDetailData(networkEid, taskEid))

    fun updateTaskStatus(taskEid: String, isCompleted: Boolean) =
        postAction(TasksDetailAction.UpdateStatus(networkEid, taskEid, isCompleted))

    /**
     * A file without a url gets no FileDownload, which the action treats as not downloadable.
     */
    fun onFileClicked(file: FileModel) =
        postAction(TasksDetailAction.OnFileClicked(file.eid, file.mimeType, file.fileUrl?.let { FileDownload(it, file.name, file.mimeType) }))

    fun handleUrlClick(url: String) = postAction(TasksDetailAction.HandleUrlClick(url))

    fun deleteTask(networkEid: String, taskEid: String) = postAction(TasksDetailAction.DeleteTask(networkEid, taskEid))
}
