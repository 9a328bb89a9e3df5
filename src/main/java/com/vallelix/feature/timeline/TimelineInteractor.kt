/*
 * Turns each TimelineAction into a Flow of TimelineResult for the coroutine view model. Subscribe
 * emits the mapped timeline again on each repository change. Refresh brackets the load with
 * loading results. The one-off server calls emit nothing when they succeed. One catch over the
 * chosen flow turns any failure into a single Error result.
 */
package com.vallelix.feature.timeline

import com.vallelix.storage.repository.MessageRepository
import com.vallelix.usecase.LoadTimelineUseCase
import com.vallelix.usecase.MessageInteractionUseCase
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.rx.CoInteractor
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx3.asFlow
import javax.inject.Inject

/**
 * The timeline follows the message repository; a refresh, a like, a vote, an answer or a message
 * action goes to the server, which answers with what is then stored, so the tiles change through the
 * repository.
 */
class TimelineInteractor @Inject constructor(
    private val messageRepository: MessageRepository,
    private val loadTimelineUseCase: LoadTimelineUseCase,
    private val messageInteractionUseCase: MessageInteractionUseCase,
    private val messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
) : CoInteractor<TimelineAction, TimelineResult> {

    /**
     * Every emission of the repository is mapped into the whole item list again, pinned carousel
     * included.
     */
    override fun actionProcessor(action: TimelineAction): Flow<TimelineResult> = when (action) {
        is TimelineAction.Subscribe -> messageRepository.observeByNetwork(action.networkEid).asFlow()
            .map { TimelineResult.ItemsLoaded(TimelineMapper.map(it)) }
        is TimelineAction.Refresh -> flow {
            // Loading(false) is emitted in finally, so the spinner stops even when the load
            // throws; the exception then reaches catch, giving Loading(true), Loading(false) and
            // Error in that order.
            emit(TimelineResult.Loading(true))
            try {
                loadTimelineUseCase.execute(action.networkEid)
            } finally {
                emit(TimelineResult.Loading(false))
            }
        }
        is TimelineAction.Like -> flow<TimelineResult> {
            messageInteractionUseCase.setLiked(action.networkEid, action.messageEid, action.liked)
        }
        is TimelineAction.Vote -> flow<TimelineResult> {
            // Vote and RetractVote are separate actions; the view model picks one from the poll
            // tile's retract flag.
            messageInteractionUseCase.vote(action.networkEid, action.pollEid, action.answerEid)
        }
        is TimelineAction.RetractVote -> flow<TimelineResult> {
            messageInteractionUseCase.retractVote(action.networkEid, action.pollEid)
        }
        is TimelineAction.Respond -> flow<TimelineResult> {
            messageInteractionUseCase.respond(action.networkEid, action.eventEid, action.response)
        }
        is TimelineAction.MessageAction -> Observable.just(action.action).compose(messageActionsInteractorDelegate.actionProcessor())
            .asFlow().map { TimelineResult.ActionResult(it) }
    }.catch { emit(TimelineResult.Error(it)) }
}
