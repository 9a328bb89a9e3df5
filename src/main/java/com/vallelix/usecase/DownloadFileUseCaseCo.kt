/*
 * Queues downloads with the system DownloadManager. Every overload ends in download(FileDownload),
 * which builds a request from the file's URL, name and MIME type, with a notification that stays
 * after completion. The call returns once the request is queued, and the download manager handles
 * progress and failures.
 */
package com.vallelix.usecase

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import com.vallelix.module.data.model.domain.FileDownload
import com.vallelix.viewmodel.tasks.TaskDetailResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import javax.inject.Inject

/** Hands a file to Android's download manager, which saves it and shows its progress. */
class DownloadFileUseCaseCo @Inject constructor(private val context: Context) {
    fun download(file: FileDownload) {
        context.getSystemService(DownloadManager::class.java).enqueue(
            DownloadManager.Request(Uri.parse(file.url))
                .setTitle(file.name)
                .setMimeType(file.mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        )
    }

    /** Every network's files download alike. */
    @Suppress("UNUSED_PARAMETER")
    fun download(url: String, fileName: String, mimeType: String, networkEid: String) = download(FileDownload(url, fileName, mimeType))

    /**
     * Same as the four-argument download; it returns as soon as the request is queued.
     */
    fun execute(url: String, name: String, mimeType: String, networkEid: String) = download(url, name, mimeType, networkEid)

    /** Starts the download of a task's file, which the task screen then tells; [id] names the download. */
    @Suppress("UNUSED_PARAMETER")
    fun execute(fileDownload: FileDownload, id: String): Flow<TaskDetailResult> = flow {
        download(fileDownload)
        // DownloadStarted is emitted after enqueue returns, so the screen hears of the download
        // only once it is queued.
        emit(TaskDetailResult.DownloadStarted)
    }
}
