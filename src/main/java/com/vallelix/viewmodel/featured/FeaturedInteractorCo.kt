/*
 * Turns each FeaturedAction into a Flow of FeaturedResult values for the coroutine view model to
 * reduce into state. actionProcessor hands every action to processAction, which picks one flow
 * builder per action type. The download and load flows turn thrown errors into failure results, so
 * those actions end with a result rather than an exception. The link and subscription flows add no
 * error handling of their own.
 */
package com.vallelix.viewmodel.featured

import android.net.Uri
import com.vallelix.storage.repository.featured.FeaturedRepository
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.LoadFeaturedUseCase
import com.vallelix.viewmodel.rx.CoInteractor
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

@FlowPreview
@ExperimentalCoroutinesApi
class FeaturedInteractorCo(
    private val downloadFileUseCase: DownloadFileUseCaseCo,
    private val featuredRepository: FeaturedRepository,
    private val loadFeaturedUseCase: LoadFeaturedUseCase
) : CoInteractor<FeaturedAction, FeaturedResult> {

    /**
     * The started result is emitted only after download returns without throwing; any exception
     * from that call is caught below and emitted as FileDownloadFailed instead.
     */
    private fun downloadFile(downloadFile: FeaturedAction.DownloadFile): Flow<FeaturedResult> =
        flow<FeaturedResult> {
            downloadFileUseCase.download(downloadFile.url, downloadFile.fileName, downloadFile.mimeType, downloadFile.networkEid)
            emit(FeaturedResult.FileDownloadStarted)
        }
    .catch { emit(FeaturedResult.FileDownloadFailed) }

    private fun openLink(openLink: FeaturedAction.OpenLink): Flow<FeaturedResult> =
        flow {
            // Emits at most one OpenUrl holding the parsed uri; if the parse yields null, the flow
            // completes without emitting.
            Uri.parse(openLink.url)?.let { uri -> emit(FeaturedResult.OpenUrl(uri)) }
        }

    /**
     * Each repository emission for the given network and group becomes a LoadingSucceed carrying
     * that data, for as long as the repository flow keeps emitting.
     */
    private fun observeFeatureRepository(subscribeToData: FeaturedAction.SubscribeToData): Flow<FeaturedResult>
            = featuredRepository.observe(subscribeToData.network, subscribeToData.group)
        .map { data -> FeaturedResult.LoadingSucceed(data) }

    /**
     * On a normal run the order is LoadingStarted, one LoadingFinished per use-case item, then
     * LoadingFinished again on completion; an exception from the use case reaches catch and is
     * emitted as LoadingFailed carrying the error.
     */
    private fun loadData(action: FeaturedAction.LoadData): Flow<FeaturedResult> =
        loadFeaturedUseCase.execute(action.network, action.group)
        .map<Unit, FeaturedResult> { FeaturedResult.LoadingFinished }
        .onStart { emit(FeaturedResult.LoadingStarted) }
        .onCompletion { emit(FeaturedResult.LoadingFinished) }
        .catch { e -> emit(FeaturedResult.LoadingFailed(e)) }

    override fun actionProcessor(action: FeaturedAction): Flow<FeaturedResult> = processAction(action)

    /**
     * The when is used as an expression with no else branch, so a new FeaturedAction subtype will
     * not compile until it gets a branch here.
     */
    private fun processAction(action: FeaturedAction): Flow<FeaturedResult> = when (action) {
        is FeaturedAction.LoadData -> loadData(action)
        is FeaturedAction.DownloadFile -> downloadFile(action)
        is FeaturedAction.OpenLink -> openLink(action)
        is FeaturedAction.SubscribeToData -> observeFeatureRepository(action)
    }
}
