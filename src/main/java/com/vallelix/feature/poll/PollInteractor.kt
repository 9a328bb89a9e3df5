/*
 * Turns the poll screen's action stream into a result stream. actionProcessor moves actions onto
 * the IO scheduler, subscribes upstream once and routes each action by type. A LoadPollData feeds
 * two branches at once: one loads the message and marks it read while reporting progress, and the
 * other keeps emitting the stored poll together with the active user's eid. Message-detail actions
 * and the delegate package's PollAction go to the two injected delegates, and every branch is
 * merged into one output.
 */
package com.vallelix.feature.poll

import com.gojuno.koptional.rxjava3.filterSome
import com.vallelix.dagger.IoScheduler
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.poll.PollRepository
import com.vallelix.usecase.LoadMessageUseCase
import com.vallelix.usecase.MarkMessageReadUseCaseRx
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailAction
import com.vallelix.viewmodel.delegates.poll.PollInteractorDelegate
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Interactor
import com.vallelix.viewmodel.rx.Result

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Scheduler

class PollInteractor(
    private val pollRepository: PollRepository,
    private val loadMessageUseCase: LoadMessageUseCase,
    private val markMessageReadUseCase: MarkMessageReadUseCaseRx,
    @IoScheduler private val ioScheduler: Scheduler,
    private val messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
    private val pollInteractorDelegate: PollInteractorDelegate,
    private val userRepository: UserRepository
) : Interactor<Action, Result> {

    /**
     * Emits LoadingSucceed each time the stored poll or the active user changes. An action equal
     * to the previous one is dropped, and a new one cancels the old observation through switchMap.
     * Each poll emission restarts the user subscription, and filterSome holds back results while
     * there is no active user.
     */
    private val subscribeToPollProcessor = ObservableTransformer<PollAction.LoadPollData, PollResult> { actions ->
        actions.distinctUntilChanged().switchMap { action ->
            pollRepository.observe(action.pollEid).switchMap { poll ->
                userRepository.observeActiveUser().filterSome().map { user ->
                    PollResult.LoadingSucceed(poll, user.eid)
                }
            }
        }
    }

    private val loadDataProcessor = ObservableTransformer<PollAction.LoadPollData, PollResult> {
        // Every action reloads, and switchMap cancels a load still in flight. On success the order
        // is LoadingStarted, the load's own items, LoadingFinished, then the mark-read call. A
        // load error skips the rest of the concat and becomes a single LoadingFailed, so the
        // message is not marked read. onErrorComplete swallows a mark-read error, and it is never
        // reported.
        it.switchMap { action ->
            loadMessageUseCase.execute(
                action.networkEid,
                action.pollEid,
                MessageModel.Type.POLL
            ).toObservable<PollResult>()
                .startWithItem(PollResult.LoadingStarted)
                .concatWith(Observable.just(PollResult.LoadingFinished))
                .concatWith(
                    markMessageReadUseCase.execute(
                        action.networkEid,
                        action.pollEid,
                        MessageModel.Type.POLL
                    ).onErrorComplete().toObservable()
                )
                .onErrorReturn { PollResult.LoadingFailed(it) }
        }
    }

    override fun actionProcessor(): ObservableTransformer<in Action, out Result> {
        return ObservableTransformer<Action, Result> {
            // publish shares one upstream subscription among the four ofType branches, so a single
            // LoadPollData reaches both load branches.
            it.observeOn(ioScheduler).publish { shared ->
                Observable.merge(
                    listOf(
                        shared.ofType(PollAction.LoadPollData::class.java).compose(loadDataProcessor),
                        shared.ofType(PollAction.LoadPollData::class.java).compose(subscribeToPollProcessor),
                        shared.ofType(MessageDetailAction::class.java).compose(messageActionsInteractorDelegate.actionProcessor()),
                        shared.ofType(com.vallelix.viewmodel.delegates.poll.PollAction::class.java).compose(pollInteractorDelegate.actionProcessor())
                    )
                )
            }
        }
    }
}
