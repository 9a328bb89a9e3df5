/*
 * Handles poll actions by calling use cases inside resultsOf. Voting and retracting go to the
 * interaction use case, and ending a poll is applied as the END_POLL option on the poll's eid. No
 * action yields a result, because the updated poll reaches the screen through its repository. A
 * failing call still surfaces as an Error result through resultsOf.
 */
package com.vallelix.viewmodel.delegates.poll

import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.usecase.MessageInteractionUseCase
import com.vallelix.usecase.MessageOptionsUseCase
import com.vallelix.viewmodel.delegates.messageactions.resultsOf
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.ObservableTransformer
import javax.inject.Inject

/** What a user does to a poll. */
sealed class PollAction : Action {
    data class Vote(val networkEid: String, val pollEid: String, val answerEid: String) : PollAction()
    data class RetractVote(val networkEid: String, val pollEid: String) : PollAction()
    data class EndPoll(val networkEid: String, val pollEid: String) : PollAction()
}

/** Votes, retracts and ends polls on the server; the poll comes back through its repository. */
class PollInteractorDelegate @Inject constructor(
    private val messageInteractionUseCase: MessageInteractionUseCase,
    private val messageOptionsUseCase: MessageOptionsUseCase,
) {
    fun actionProcessor(): ObservableTransformer<in PollAction, out Result> = resultsOf<PollAction> { action ->
        when (action) {
            is PollAction.Vote -> messageInteractionUseCase.vote(action.networkEid, action.pollEid, action.answerEid)
            is PollAction.RetractVote -> messageInteractionUseCase.retractVote(action.networkEid, action.pollEid)
            is PollAction.EndPoll -> messageOptionsUseCase.apply(action.networkEid, action.pollEid, OptionType.END_POLL)
        }
        // Reached after every branch, so a successful poll action always emits nothing.
        null
    }
}
