/*
 * Turns task-detail screen actions into flows of TaskDetailResult. actionProcessor hands each
 * action to a private builder. The subscription merges a stored-task stream with websocket-driven
 * refetches: a refetch writes to storage, and the UI updates through the observed record rather
 * than through the refetch's own emissions. The latest attachment list from that stream is kept in
 * a field, and a later image click reads it to build the gallery. File and URL clicks go through
 * permission, navigation and download use cases, and their failures become FileDownloadedError
 * results.
 */
package com.vallelix.viewmodel.tasks

import android.Manifest
import com.gojuno.koptional.None
import com.gojuno.koptional.Some
import com.vallelix.extensions.filterSome
import com.vallelix.extensions.toTypedFlow
import com.vallelix.module.data.model.api.websocket.TaskPayload
import com.vallelix.module.data.model.domain.FileModel
import com.vallelix.module.data.other.isImageMimeType
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.task.TaskRepository
import com.vallelix.usecase.CheckPermissionsUseCaseCo
import com.vallelix.usecase.DeleteTaskUseCase
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.FetchAndStoreTaskUseCase
import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo
import com.vallelix.usecase.ListenForTaskUpdatesUseCase
import com.vallelix.usecase.UpdateTaskStatusUseCase
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.rx.CoInteractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart

class TaskDetailInteractor(
    private val tasksRepository: TaskRepository,
    private val fetchAndStoreTaskUseCase: FetchAndStoreTaskUseCase,
    private val listenForTaskUpdatesUseCase: ListenForTaskUpdatesUseCase,
    private val storageUtils: SharedStorageUtils,
    private val updateTaskStatusUseCase: UpdateTaskStatusUseCase,
    private val deleteTaskUseCase: DeleteTaskUseCase,
    private val userRepository: UserRepository,
    private val checkPermissionsUseCase: CheckPermissionsUseCaseCo,
    private val downloadFileUseCase: DownloadFileUseCaseCo,
    private val featureToggleRepository: FeatureToggleRepositoryCo,
    private val getNavigationFromUrlAndDownloadFileUseCase: GetNavigationFromUrlAndDownloadFileUseCaseCo,
) : CoInteractor<TasksDetailAction, TaskDetailResult> {

    @Volatile
    private var currentShownFiles = emptyList<FileModel>()

    override fun actionProcessor(action: TasksDetailAction): Flow<TaskDetailResult> {
        return when (action) {
            is TasksDetailAction.LoadDetailData -> loadTaskDetail(action)
            is TasksDetailAction.SubscribeToDetailData -> subscribeToDetailData(action)
            is TasksDetailAction.OnFileClicked -> fileClicked(action)
            is TasksDetailAction.UpdateStatus -> updateTaskStatus(action)
            is TasksDetailAction.DeleteTask -> deleteTask(action)
            is TasksDetailAction.HandleUrlClick -> handleUrlClick(action)
        }
    }

    /**
     * All four sources are collected concurrently and their results interleave. The two refetch
     * flows emit only when a refetch fails.
     */
    private fun subscribeToDetailData(data: TasksDetailAction.SubscribeToDetailData) = merge(
        subscribeToData(data),
        observeCompletedTasks(data),
        observeOnGoingTasks(data),
        subscribeToEmitterChannel(),
    )

    /**
     * combine waits until each of the three sources has emitted once, and filterSome holds it back
     * while no active user is present. After that, any source change rebuilds the result. A
     * missing task also clears the remembered files to an empty list.
     */
    private fun subscribeToData(data: TasksDetailAction.SubscribeToDetailData) = combine(
        userRepository.observeActiveUserCo().filterSome(),
        tasksRepository.observeSingle(data.networkEid, data.taskEid),
        featureToggleRepository.observeCombinedToggles(),
    ) { userModel, taskModelOpt, remoteConfig ->
        val files = when (taskModelOpt) {
            is Some -> taskModelOpt.value.attachments.filterIsInstance(FileModel::class.java)
            is None -> emptyList()
        }

        // Remembered for the image viewer opened on a file click
        this.currentShownFiles = files

        // An absent task yields NoCachedData instead of a failure, so the screen can wait for a
        // fetch to fill storage.
        taskModelOpt.toNullable()?.let { taskModel ->
            TaskDetailResult.LoadingSucceeded(
                userModel.eid, taskModel, remoteConfig.isTaskManagementEnabled,
            )
        } ?: TaskDetailResult.NoCachedData
    }.catch { throwable ->
        emit(TaskDetailResult.LoadingFailed(throwable))
    }

    /**
     * storageUtils.accountId must be set when the action is processed; the non-null assertion runs
     * while the flow is built, outside the catch below. With flatMapLatest, a new COMPLETED event
     * cancels a refetch still in flight and starts a fresh one.
     */
    private fun observeCompletedTasks(data: TasksDetailAction.SubscribeToDetailData) =
        listenForTaskUpdatesUseCase
            .observe(storageUtils.accountId!!, TaskPayload.Event.COMPLETED)
            .flatMapLatest {
                // Refetch the task, the UI is pushed by the DB stream
                flow<TaskDetailResult> {
                    fetchAndStoreTaskUseCase.execute(data.networkEid, data.taskEid)
                }.catch { emit(TaskDetailResult.LoadingFailed(it)) }
            }

    /**
     * Same refetch as observeCompletedTasks, driven by ONGOING events instead.
     */
    private fun observeOnGoingTasks(data: TasksDetailAction.SubscribeToDetailData) =
        listenForTaskUpdatesUseCase
            .observe(storageUtils.accountId!!, TaskPayload.Event.ONGOING)
            .flatMapLatest {
                // Refetch the task, the UI is pushed by the DB stream
                flow<TaskDetailResult> {
                    fetchAndStoreTaskUseCase.execute(data.networkEid, data.taskEid)
                }.catch { emit(TaskDetailResult.LoadingFailed(it)) }
            }

    private fun subscribeToEmitterChannel(): Flow<TaskDetailResult> = listenForTaskUpdatesUseCase
        .init(storageUtils.accountId!!)
        .toTypedFlow()

    /**
     * A successful run emits LoadingStarted, then LoadingCompleted once the fetch returns. If the
     * fetch throws, LoadingFailed takes the place of LoadingCompleted.
     */
    private fun loadTaskDetail(data: TasksDetailAction.LoadDetailData) = flow<TaskDetailResult> {
        fetchAndStoreTaskUseCase.execute(data.networkEid, data.taskEid)
        emit(TaskDetailResult.LoadingCompleted)
    }.onStart {
        emit(TaskDetailResult.LoadingStarted(data.networkEid, data.taskEid))
    }.catch { throwable ->
        emit(TaskDetailResult.LoadingFailed(throwable))
    }

    /**
     * TaskDeleted is emitted only when execute returns normally; otherwise the flow completes with
     * no emission.
     */
    private fun deleteTask(task: TasksDetailAction.DeleteTask) = flow<TaskDetailResult.TaskDeleted> {
        deleteTaskUseCase.execute(task.networkEid, task.taskEid)
        emit(TaskDetailResult.TaskDeleted)
    }.catch {
        // Failures are swallowed
    }

    /**
     * Images open the gallery built from the remembered attachments; any other mime type goes to a
     * download.
     */
    private fun fileClicked(clicked: TasksDetailAction.OnFileClicked) =
        if (isImageMimeType(clicked.mimeType)) {
            openImagesScreen(clicked)
        } else {
            downloadFile(clicked)
        }

    /**
     * Each emission of the permission flow starts a download, and a newer emission cancels the one
     * before it. A missing fileDownload reports an error carrying the file eid, but an exception
     * caught below reports one without it.
     */
    private fun downloadFile(clicked: TasksDetailAction.OnFileClicked) =
        checkPermissionsUseCase.execute(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .flatMapLatest {
                val fileDownload = clicked.fileDownload

                if (fileDownload == null) {
                    flowOf(TaskDetailResult.FileDownloadedError(clicked.fileEid))
                } else {
                    downloadFileUseCase.execute(fileDownload, clicked.fileEid)
                }
            }
            .catch { emit(TaskDetailResult.FileDownloadedError()) }

    private fun openImagesScreen(clicked: TasksDetailAction.OnFileClicked) = flow<TaskDetailResult.OpenImages> {
        // The filter keeps only images that have a URL, which is what lets the fileUrl!! below
        // hold. Example: files [image a, pdf b, image c without URL, image d] with d clicked give
        // images [a, d] and index 1. A clicked file that was filtered out, or an empty list, gives
        // index -1.
        val images = currentShownFiles.toList().filter {
            // exclude files without file url
            isImageMimeType(it.mimeType) && it.fileUrl != null
        }

        val currentShownImageIndex = images.indexOfFirst { it.eid == clicked.fileEid }

        emit(
            TaskDetailResult.OpenImages(
                images.map { it.fileUrl!! },
                images.map { it.name },
                currentShownImageIndex,
            ),
        )
    }

    /**
     * Emits no result on success or on failure.
     */
    private fun updateTaskStatus(status: TasksDetailAction.UpdateStatus) = flow<TaskDetailResult> {
        updateTaskStatusUseCase.execute(status.networkEid, status.taskEid, status.isCompleted)
        // UI is pushed by the DB stream
    }.catch {
        // Failures are swallowed
    }

    /**
     * A URL with no downloadable data becomes a Navigation result, or an error when no navigation
     * is available either.
     */
    private fun handleUrlClick(click: TasksDetailAction.HandleUrlClick) =
        getNavigationFromUrlAndDownloadFileUseCase.execute(click.url)
            .flatMapLatest { event ->
                val fileDownload = event.data

                if (fileDownload == null) {
                    flowOf(event.navigation?.let { TaskDetailResult.Navigation(it) } ?: TaskDetailResult.FileDownloadedError())
                } else {
                    // A URL download has no file eid, so the hash code of the download object
                    // stands in as its identifier.
                    downloadFileUseCase.execute(fileDownload, fileDownload.hashCode().toString())
                }
            }
            .catch { emit(TaskDetailResult.FileDownloadedError()) }
}
