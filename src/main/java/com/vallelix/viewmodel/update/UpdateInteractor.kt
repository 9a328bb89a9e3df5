/*
 * Drives the update screen with RxJava. actionProcessor moves every action onto the io scheduler
 * and shares it among three branches, whose results are merged into one stream. A LoadUpdate goes
 * to two branches at once: loadProcessor fetches the update and reports progress, and
 * subscribeProcessor emits a LoadingSucceed whenever the stored update or translation changes.
 * Message actions go to MessageActionsInteractorDelegate. Loaded content therefore reaches the
 * state only as a store emission, never as a result of the load itself.
 */
package com.vallelix.viewmodel.update

import com.gojuno.koptional.rxjava3.filterSome
import com.vallelix.dagger.IoScheduler
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.TranslationRepository
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.state.UiState
import com.vallelix.usecase.LoadMessageUseCase
import com.vallelix.usecase.MarkMessageReadUseCaseRx
import com.vallelix.usecase.TranslateMessageUseCase
import com.vallelix.util.combineLatestWithPair
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailAction
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Interactor
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Scheduler
import kotlinx.coroutines.rx3.rxCompletable
import javax.inject.Inject

/**
 * The one action this screen adds; withTranslation also asks for a translation after the update
 * has loaded.
 */
sealed class UpdateAction : Action {
    data class LoadUpdate(val networkEid: String, val updateEid: String, val withTranslation: Boolean) : UpdateAction()
}

/**
 * LoadingStarted, LoadingFinished and LoadingFailed come from loadProcessor and LoadingSucceed
 * from subscribeProcessor. A success can therefore arrive before, between or after the progress
 * results.
 */
sealed class UpdateResult : Result {
    data class LoadingSucceed(val update: MessageModel, val translation: TranslationModel?) : UpdateResult()
    object LoadingStarted : UpdateResult()
    object LoadingFinished : UpdateResult()
    data class LoadingFailed(val error: Throwable) : UpdateResult()
}

/** Exactly one of [update] and [appUpdate] is set once the message has loaded. */
data class UpdateState(
    val isLoading: Boolean,
    val update: UpdateTileUiModel?,
    val appUpdate: AppUpdateTileUiModel?,
    val navigateTo: OneShot<NavigateTo>,
    val showSnackbar: OneShot<String>,
    val error: OneShot<Throwable>,
    val askForStoragePermission: OneShot<Unit>,
) : UiState

/**
 * Built like PollInteractor: a load fetches the update (with its translation when asked) and marks
 * it read, while the screen follows the stored update and translation; the message actions go to
 * their delegate.
 */
class UpdateInteractor @Inject constructor(
    private val messageRepository: MessageRepository,
    private val translationRepository: TranslationRepository,
    private val loadMessageUseCase: LoadMessageUseCase,
    private val translateMessageUseCase: TranslateMessageUseCase,
    private val markMessageReadUseCase: MarkMessageReadUseCaseRx,
    @IoScheduler private val ioScheduler: Scheduler,
    private val messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
) : Interactor<Action, Result> {

    /**
     * distinctUntilChanged stops a repeated load of the same update from restarting the
     * observation. switchMap drops the old observation when another eid arrives. filterSome holds
     * everything back until the message is in the store, and a missing translation becomes null
     * through toNullable. Example: loading m1 twice and then m2 keeps one subscription for m1 and
     * then swaps it for one on m2.
     */
    private val subscribeProcessor = ObservableTransformer<UpdateAction.LoadUpdate, UpdateResult> { actions ->
        actions.map { it.updateEid }.distinctUntilChanged().switchMap { eid ->
            combineLatestWithPair(messageRepository.observeByEid(eid).filterSome(), translationRepository.observe(eid))
                .map { (update, translation) -> UpdateResult.LoadingSucceed(update, translation.toNullable()) }
        }
    }

    /**
     * switchMap cancels an unfinished load when a new LoadUpdate arrives. The order is
     * LoadingStarted, the fetch, the translation when withTranslation is true (otherwise
     * rxCompletable completes at once), LoadingFinished, then marking read. The completables emit
     * no items. onErrorComplete keeps a failed mark-read from becoming LoadingFailed. An error in
     * the fetch or translation replaces LoadingFinished with LoadingFailed and skips the
     * mark-read, because concatWith never subscribes after an error.
     */
    private val loadProcessor = ObservableTransformer<UpdateAction.LoadUpdate, UpdateResult> { actions ->
        actions.switchMap { action ->
            loadMessageUseCase.execute(action.networkEid, action.updateEid, MessageModel.Type.UPDATE)
                .andThen(rxCompletable { if (action.withTranslation) translateMessageUseCase.execute(action.networkEid, action.updateEid) })
                .toObservable<UpdateResult>()
                .startWithItem(UpdateResult.LoadingStarted)
                .concatWith(Observable.just(UpdateResult.LoadingFinished))
                .concatWith(
                    markMessageReadUseCase.execute(action.networkEid, action.updateEid, MessageModel.Type.UPDATE)
                        .onErrorComplete().toObservable()
                )
                .onErrorReturn { UpdateResult.LoadingFailed(it) }
        }
    }

    /**
     * Actions that are neither LoadUpdate nor MessageDetailAction match no branch and produce no
     * result.
     */
    override fun actionProcessor(): ObservableTransformer<in Action, out Result> = ObservableTransformer<Action, Result> {
        // publish subscribes upstream once and shares it, so each action reaches every branch
        // exactly once. Both LoadUpdate branches see the same sequence of actions.
        it.observeOn(ioScheduler).publish { shared ->
            Observable.merge(
                shared.ofType(UpdateAction.LoadUpdate::class.java).compose(loadProcessor),
                shared.ofType(UpdateAction.LoadUpdate::class.java).compose(subscribeProcessor),
                shared.ofType(MessageDetailAction::class.java).compose(messageActionsInteractorDelegate.actionProcessor()),
            )
        }
    }
}
