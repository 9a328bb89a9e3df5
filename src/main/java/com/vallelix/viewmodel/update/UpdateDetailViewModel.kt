/*
 * Turns the results of the update screen into one UpdateState. The constructor passes the
 * interactor and two schedulers to MessageDetailViewModel, and each public method wraps a user
 * request in an action for postAction. stateReducer then folds every result the interactor sends
 * back into the next state. One-shot fields carry single events: navigation, snackbars, errors and
 * the storage-permission prompt. isLoading and the two tile fields hold lasting state.
 */
package com.vallelix.viewmodel.update

import com.vallelix.dagger.SingleThreadScheduler
import com.vallelix.dagger.UiScheduler
import com.vallelix.feature.timeline.TimelineMapper
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.TranslationUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyResult
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailAction
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailViewModel
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.Scheduler
import javax.inject.Inject

class UpdateDetailViewModel @Inject constructor(
    interactor: UpdateInteractor,
    @UiScheduler uiScheduler: Scheduler,
    @SingleThreadScheduler reduceScheduler: Scheduler,
) : MessageDetailViewModel<UpdateState>(interactor, uiScheduler, reduceScheduler) {

    /**
     * Starts not loading, with neither tile set and every one-shot empty, so nothing fires before
     * the first result.
     */
    override fun getDefaultState() =
        UpdateState(false, null, null, OneShot.empty(), OneShot.empty(), OneShot.empty(), OneShot.empty())

    /**
     * A result not listed falls through to the final else and leaves the state as it was.
     * LoadingSucceed never touches isLoading; only LoadingStarted, LoadingFinished and
     * LoadingFailed change it.
     */
    override fun stateReducer(): (UpdateState, Result) -> UpdateState = { state, result ->
        when (result) {
            is UpdateResult.LoadingStarted -> state.copy(isLoading = true)
            is UpdateResult.LoadingFinished -> state.copy(isLoading = false)
            is UpdateResult.LoadingFailed -> state.copy(isLoading = false, error = OneShot(result.error))
            is UpdateResult.LoadingSucceed -> {
                // A null translation yields null here, so a success without a stored translation
                // clears any translation the tile showed before.
                val translation = result.translation?.run { TranslationUiModel(title, body, language) }
                // Each branch sets one tile field and nulls the other; a tile of any other kind
                // leaves the state exactly as it was.
                when (val tile = TimelineMapper.tile(result.update)) {
                    is UpdateTileUiModel -> state.copy(update = tile.copy(translation = translation), appUpdate = null)
                    is AppUpdateTileUiModel -> state.copy(update = null, appUpdate = tile.copy(translation = translation))
                    else -> state
                }
            }
            is MessageDetailResult.Navigation -> state.copy(navigateTo = OneShot(result.navigateTo))
            is MessageDetailResult.Done -> state.copy(showSnackbar = OneShot(result.message))
            is MessageDetailResult.Error -> state.copy(error = OneShot(result.error))
            is HtmlBodyResult.RequestStoragePermission -> state.copy(askForStoragePermission = OneShot(Unit))
            else -> state
        }
    }

    /**
     * withTranslation decides whether the interactor's load also translates the update once it has
     * been fetched.
     */
    fun loadUpdate(networkEid: String, updateEid: String, withTranslation: Boolean) =
        postAction(UpdateAction.LoadUpdate(networkEid, updateEid, withTranslation))

    fun translate(networkEid: String, messageEid: String) = postAction(MessageDetailAction.Translate(networkEid, messageEid))

    fun removeTranslation(messageEid: String) = postAction(MessageDetailAction.RemoveTranslation(messageEid))

    /**
     * Only the file's url, name and MIME type go into the action, not the UI model itself.
     */
    fun downloadFile(networkEid: String, file: AttachmentUiModel.File) =
        postAction(MessageDetailAction.DownloadFile(networkEid, file.url, file.name, file.mimeType))
}
