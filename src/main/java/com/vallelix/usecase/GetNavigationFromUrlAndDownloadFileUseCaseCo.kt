/*
 * Resolves a link in one flow. The parser decides the target, and only a file target goes on to
 * the permission check and then the file fetch, so no file metadata is fetched without the write
 * permission. Each step takes first() of its flow, so a failure there ends this flow with that
 * error.
 */
package com.vallelix.usecase

import android.Manifest
import com.vallelix.module.data.model.domain.FileDownload
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.navigation.NavigateToFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import javax.inject.Inject

/**
 * Resolves a tapped link: a file of the network gives its download, once the app may write to
 * storage (it fails with a SecurityException before); any other link gives where it goes.
 */
class GetNavigationFromUrlAndDownloadFileUseCaseCo @Inject constructor(
    private val parseUrlForNavigationUseCase: ParseUrlForNavigationUseCase,
    private val checkPermissionsUseCase: CheckPermissionsUseCaseCo,
    private val getFileUseCase: GetFileUseCaseCo,
) {
    /** Exactly one of [navigation] and [data] is set. */
    data class UrlTarget(val navigation: NavigateTo?, val data: FileDownload?)

    fun execute(url: String): Flow<UrlTarget> = flow {
        val target = parseUrlForNavigationUseCase.execute(url)
        if (target !is NavigateToFile) {
            emit(UrlTarget(target, null))
        } else {
            checkPermissionsUseCase.execute(Manifest.permission.WRITE_EXTERNAL_STORAGE).first()
            val file = getFileUseCase.execute(target.networkEid, target.fileEid).first()
            // The file's URL, name and type become the FileDownload that the caller starts.
            emit(UrlTarget(null, FileDownload(file.fileUrl!!, file.name, file.mimeType)))
        }
    }
}
