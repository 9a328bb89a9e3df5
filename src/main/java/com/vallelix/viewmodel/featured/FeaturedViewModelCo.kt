/*
 * Drives the featured screen. Public methods post FeaturedAction values tagged with the stored
 * network id, and the reducer folds each FeaturedResult from the interactor into a copied
 * FeaturedState. Loaded links are split into a file list and a url list for display. One-time
 * events, such as an opened url or a download outcome, are wrapped in OneShot. Repository data
 * reaches the state only after initialize posts the subscription, while loadData starts a fetch
 * whose progress sets the loading and error flags.
 */
package com.vallelix.viewmodel.featured

import com.vallelix.module.data.model.domain.LinkValue
import com.vallelix.ui.models.FileUiModel
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.coroutines.CoViewModel
import com.vallelix.viewmodel.rx.OneShot
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import java.text.DateFormat

@FlowPreview
@ExperimentalCoroutinesApi
class FeaturedViewModelCo(
    featuredInteractor: FeaturedInteractorCo,
    sharedStorageUtils: SharedStorageUtils
) : CoViewModel<FeaturedAction, FeaturedResult, FeaturedState>(featuredInteractor) {

    companion object {
        /**
         * Formats file modification dates as a long date with a short time in the default locale,
         * and is shared by every instance.
         */
        val formatter: DateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
    }

    /**
     * Read once at construction; the !! makes construction throw if no network id is stored.
     */
    private var networkEid: String = sharedStorageUtils.networkEid!!

    /**
     * Loading starts as true, so the screen shows progress until a LoadingFinished or
     * LoadingFailed result arrives.
     */
    override fun getDefaultState(): FeaturedState {
        return FeaturedState(
            isLoading = true,
            links = emptyList(),
            files = emptyList(),
            hasError = false,
            downloadStarted = OneShot.empty(),
            downloadFailed = OneShot.empty(),
            openUrl = OneShot.empty(),
            notValidUrl = OneShot.empty()
        )
    }

    override fun stateReducer(): (FeaturedState, FeaturedResult) -> FeaturedState =
        fun(prevState: FeaturedState, result: FeaturedResult?): FeaturedState {
            return when (result) {
                FeaturedResult.LoadingStarted -> {
                    prevState.copy(isLoading = true, hasError = false)
                }
                is FeaturedResult.LoadingSucceed -> {
                    // Success replaces both lists but leaves isLoading as it was; only
                    // LoadingFinished or LoadingFailed clears it.
                    prevState.copy(
                        files = collectFiles(result),
                        links = collectLinks(result))
                }
                is FeaturedResult.LoadingFailed -> {
                    // Example: LoadingStarted gives isLoading true and hasError false, then a
                    // failure gives isLoading false and hasError true.
                    prevState.copy(isLoading = false, hasError = true)
                }
                FeaturedResult.LoadingFinished -> {
                    prevState.copy(isLoading = false)
                }
                is FeaturedResult.OpenUrl -> {
                    // Each event result wraps its value in a new OneShot and leaves every other
                    // field unchanged.
                    prevState.copy(openUrl = OneShot(result.uri))
                }
                is FeaturedResult.FileDownloadFailed -> {
                    prevState.copy(downloadFailed = OneShot(Unit))
                }
                is FeaturedResult.FileDownloadStarted -> {
                    prevState.copy(downloadStarted = OneShot(Unit))
                }
                is FeaturedResult.NotValidUrl -> {
                    prevState.copy(notValidUrl = OneShot(result.uri))
                }
                else -> {
                    // Any other result, including null, returns the previous state unchanged.
                    prevState
                }
            }
        }

    @ExperimentalCoroutinesApi
    fun initialize(group: String?) {
        postAction(FeaturedAction.SubscribeToData(networkEid, group))
    }

    fun loadData(group: String?) {
        postAction(FeaturedAction.LoadData(networkEid, group))
    }

    fun downloadFile(file: FileUiModel) {
        postAction(FeaturedAction.DownloadFile(
            file.url,
            file.title,
            file.mimeType,
            networkEid)
        )
    }

    fun openLink(link: LinkUiModel) {
        postAction(FeaturedAction.OpenLink(link.url))
    }

    private fun collectFiles(succeed: FeaturedResult.LoadingSucceed): List<FileUiModel> =
        succeed.links
            .filter { it.linkValue is LinkValue.FileModel }
            .map {
                // The cast cannot fail, because the filter above kept only FileModel values.
                val linkValue = it.linkValue as LinkValue.FileModel
                FileUiModel(
                    it.title,
                    linkValue.fileEid,
                    linkValue.mimeType,
                    formatter.format(linkValue.dateModified),
                    linkValue.url)
            }

    private fun collectLinks(succeed: FeaturedResult.LoadingSucceed): List<LinkUiModel> =
        succeed.links
            .filter {
                it.linkValue is LinkValue.UrlModel
            }
            .map {
                // The cast holds, because the filter above kept only UrlModel values; the link id
                // and title come from the outer link.
                val linkValue = it.linkValue as LinkValue.UrlModel
                LinkUiModel(it.linkId, it.title, linkValue.url)
            }
}
