/*
 * Turns the actions of a news detail screen into a single stream of results. Each action is moved
 * to the IO scheduler and shared once among several branches, chosen by action type, whose outputs
 * are merged. A LoadDataAndRead action feeds two branches: one fetches the news item and then
 * marks it read, the other keeps observing the stored message, feature toggles and active user.
 * Message-detail and HTML-body actions go to their delegates, and AcknowledgeRead actions go to
 * the read-acknowledgement use case.
 */
package com.vallelix.feature.news.detail

import com.gojuno.koptional.rxjava3.filterSome
import com.vallelix.dagger.IoScheduler
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepository
import com.vallelix.usecase.AcknowledgeNewsReadUseCase
import com.vallelix.usecase.LoadMessageUseCase
import com.vallelix.usecase.LoadMessageWithTranslationUseCase
import com.vallelix.usecase.MarkMessageReadUseCaseRx
import com.vallelix.util.combineLatestWithTriple
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyAction
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyInteractorDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailAction
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Interactor
import com.vallelix.viewmodel.rx.Result

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Scheduler

class NewsInteractor(
    private val messageRepository: MessageRepository,
    private val loadMessageTranslationUseCase: LoadMessageWithTranslationUseCase,
    private val loadMessageUseCase: LoadMessageUseCase,
    private val markMessageReadUseCase: MarkMessageReadUseCaseRx,
    @IoScheduler private val ioScheduler: Scheduler,
    private val messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
    private val htmlBodyInteractorDelegate: HtmlBodyInteractorDelegate,
    private val featureToggleRepository: FeatureToggleRepository,
    private val acknowledgeNewsReadUseCase: AcknowledgeNewsReadUseCase,
    private val userRepository: UserRepository,
) : Interactor<Action, Result> {

    /**
     * publish subscribes to the upstream once and hands that shared stream to every ofType branch.
     * This is needed because LoadDataAndRead feeds two branches, which would otherwise subscribe
     * upstream twice.
     */
    override fun actionProcessor(): ObservableTransformer<in Action, out Result> =
        ObservableTransformer { actions ->
            actions
                .observeOn(ioScheduler)
                .publish { shared ->
                    Observable.merge(
                        listOf(
                            shared.ofType(NewsItemAction.LoadDataAndRead::class.java).compose(loadDataProcessor),
                            shared.ofType(NewsItemAction.LoadDataAndRead::class.java)
                                .compose(subscribeToDataProcessor),
                            shared.ofType(MessageDetailAction::class.java).compose(
                                messageActionsInteractorDelegate.actionProcessor(),
                            ),
                            shared.ofType(HtmlBodyAction::class.java).compose(
                                htmlBodyInteractorDelegate.actionProcessor(),
                            ),
                            shared.ofType(NewsItemAction.AcknowledgeRead::class.java).compose(
                                acknowledgeReadProcessor,
                            ),
                        ),
                    )
                }
        }

    /**
     * distinctUntilChanged drops an intent that equals the one before it, so a repeated load does
     * not restart the observation. switchMap disposes of the previous observation whenever a
     * different intent arrives.
     */
    private val subscribeToDataProcessor =
        ObservableTransformer<NewsItemAction.LoadDataAndRead, NewsItemResult> { action ->
            action.distinctUntilChanged()
                .switchMap { intent ->
                    if (intent.withTranslation) {
                        // The result is destructured as a triple: a pair of message and optional
                        // translation, the toggles, and the user. filterSome skips moments when
                        // there is no active user, so no result appears until a user is present.
                        // The translation Optional becomes nullable in the result.
                        combineLatestWithTriple(
                            loadMessageTranslationUseCase.execute(intent.messageEid),
                            featureToggleRepository.observeCombinedToggles(),
                            userRepository.observeActiveUser().filterSome(),
                        )
                            .map { (messageWithTranslation, featureToggle, user) ->
                                NewsItemResult.LoadingSucceed(
                                    messageWithTranslation.first,
                                    messageWithTranslation.second.toNullable(),
                                    featureToggle,
                                    user.eid,
                                )
                            }
                    } else {
                        // The stored message for this eid is taken to be a NewsModel. An absent
                        // message is filtered out rather than reported, and the translation is
                        // always null on this path.
                        combineLatestWithTriple(
                            messageRepository.observeByEid(intent.messageEid).filterSome(),
                            featureToggleRepository.observeCombinedToggles(),
                            userRepository.observeActiveUser().filterSome(),
                        ).map { (message, featureToggle, user) ->
                            NewsItemResult.LoadingSucceed(
                                message as NewsModel,
                                null,
                                featureToggle,
                                user.eid,
                            )
                        }
                    }
                }
        }

    /**
     * On success the stream emits LoadingStarted and then LoadingFinished, and the read mark
     * follows. On a load error it emits LoadingStarted and then LoadingFailed(e); because
     * onErrorReturn sits after the concatenations, LoadingFinished and the read mark are both
     * skipped. Errors from the read mark are swallowed, so they never show up as LoadingFailed. A
     * new intent cancels any load still in progress.
     */
    private val loadDataProcessor =
        ObservableTransformer<NewsItemAction.LoadDataAndRead, NewsItemResult> { actions ->
            actions.switchMap { intent ->
                loadMessageUseCase
                    .execute(intent.networkEid, intent.messageEid, MessageModel.Type.NEWS)
                    .toObservable<NewsItemResult>()
                    .startWithItem(NewsItemResult.LoadingStarted)
                    .concatWith(Observable.just(NewsItemResult.LoadingFinished))
                    .concatWith(
                        markMessageReadUseCase
                            .execute(intent.networkEid, intent.messageEid, MessageModel.Type.NEWS)
                            .onErrorComplete()
                            .toObservable(),
                    )
                    .onErrorReturn { NewsItemResult.LoadingFailed(it) }
            }
        }

    /**
     * The action is destructured into network and message eids. A newer acknowledgement cancels
     * one still pending through switchMap.
     */
    private val acknowledgeReadProcessor =
        ObservableTransformer<NewsItemAction.AcknowledgeRead, Result> { intent ->
            intent.switchMap { (networkEid, messageEid) ->
                acknowledgeNewsReadUseCase.execute(networkEid, messageEid).asProcessor()
            }
        }

    /**
     * The Completable emits no items, so a successful call produces no Result. A failure becomes
     * exactly one MessageDetailResult.Error, and the merged stream is not terminated.
     */
    private fun Completable.asProcessor(): Observable<Result> =
        this.subscribeOn(ioScheduler)
            .toObservable<Result>()
            .onErrorReturn { error -> MessageDetailResult.Error(error) }
}
