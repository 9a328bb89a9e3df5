package com.vallelix.usecase

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import javax.inject.Inject

/** Hands a file to Android's download manager, which saves it and shows its progress. */
class DownloadFileUseCaseCo @Inject constructor(private val context: Context) {
    @Suppress("UNUSED_PARAMETER")
    fun download(url: String, fileName: String, mimeType: String, networkEid: String) {
        context.getSystemService(DownloadManager::class.java).enqueue(
            DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        )
    }
}
