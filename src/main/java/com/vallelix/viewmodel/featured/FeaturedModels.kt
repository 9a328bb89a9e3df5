/*
 * Declares the actions, results and state of the featured screen, which shows the links and files
 * of a network, with an optional group eid. Four state fields are one-time events in OneShot
 * wrappers. resetId retires all four, so a newly attached observer cannot read an event an earlier
 * one already handled.
 */
package com.vallelix.viewmodel.featured

import android.net.Uri
import com.vallelix.module.data.model.domain.FeaturedLink
import com.vallelix.ui.models.FileUiModel
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.viewmodel.rx.OneShot

sealed class FeaturedAction {
    data class LoadData(val network: String, val group: String?) : FeaturedAction()
    data class SubscribeToData(val network: String, val group: String?) : FeaturedAction()
    data class DownloadFile(val url: String, val fileName: String, val mimeType: String, val networkEid: String) : FeaturedAction()
    data class OpenLink(val url: String) : FeaturedAction()
}

sealed class FeaturedResult {
    object LoadingStarted : FeaturedResult()
    data class LoadingSucceed(val links: List<FeaturedLink>) : FeaturedResult()
    data class LoadingFailed(val error: Throwable) : FeaturedResult()
    object LoadingFinished : FeaturedResult()
    data class OpenUrl(val uri: Uri) : FeaturedResult()
    data class NotValidUrl(val uri: Uri) : FeaturedResult()
    object FileDownloadStarted : FeaturedResult()
    object FileDownloadFailed : FeaturedResult()
}

data class LinkUiModel(val linkId: String, val title: String, val url: String)

data class FeaturedState(
    val isLoading: Boolean,
    val links: List<LinkUiModel>,
    val files: List<FileUiModel>,
    val hasError: Boolean,
    val downloadStarted: OneShot<Unit>,
    val downloadFailed: OneShot<Unit>,
    val openUrl: OneShot<Uri>,
    val notValidUrl: OneShot<Uri>,
) : UiStateWithId {
    /**
     * Every OneShot field must be listed here to be retired when a new observer attaches.
     */
    override fun resetId() = OneShot.retire(downloadStarted, downloadFailed, openUrl, notValidUrl)
}
