/*
 * Holds the poll detail screen's state: loadPoll posts this package's PollAction, while votes,
 * retractions and ending go out as the poll delegate's actions, imported under another name so the
 * two PollAction types don't clash. Results from the interactor and the MessageDetailViewModel
 * side are folded into PollState.
 */
package com.vallelix.feature.poll

import com.vallelix.dagger.SingleThreadScheduler
import com.vallelix.dagger.UiScheduler
import com.vallelix.feature.timeline.TimelineMapper
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.usecase.StringProvider
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyResult
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailViewModel
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.Scheduler
import nl.vallelix.vallelix.R
import javax.inject.Inject
import com.vallelix.viewmodel.delegates.poll.PollAction as PollDelegateAction

class PollDetailViewModel @Inject constructor(
    interactor: PollInteractor,
    private val stringProvider: StringProvider,
    @UiScheduler uiScheduler: Scheduler,
    @SingleThreadScheduler reduceScheduler: Scheduler,
) : MessageDetailViewModel<PollState>(interactor, uiScheduler, reduceScheduler) {

    override fun getDefaultState() = PollState(false, null, OneShot.empty(), OneShot.empty(), OneShot.empty())

    override fun stateReducer(): (PollState, Result) -> PollState = { state, result ->
        when (result) {
            is PollResult.LoadingStarted -> state.copy(isLoading = true)
            is PollResult.LoadingFinished -> state.copy(isLoading = false)
            is PollResult.LoadingFailed -> state.copy(isLoading = false, showSnackbar = failed())
            is PollResult.LoadingSucceed -> state.copy(poll = TimelineMapper.tile(result.poll) as PollTileUiModel)
            is MessageDetailResult.Navigation -> state.copy(navigateTo = OneShot(result.navigateTo))
            is MessageDetailResult.Done -> state.copy(showSnackbar = OneShot(result.message))
            is MessageDetailResult.Error -> state.copy(showSnackbar = failed())
            is HtmlBodyResult.RequestStoragePermission -> state.copy(askForStoragePermission = OneShot(Unit))
            else -> state
        }
    }

    /**
     * Each call makes a new OneShot, so every failure brings its own snackbar.
     */
    private fun failed() = OneShot(stringProvider.getString(R.string.ACTION_FAILED))

    fun loadPoll(networkEid: String, pollEid: String) = postAction(PollAction.LoadPollData(networkEid, pollEid))

    /**
     * Voting needs the chosen answer's id as well as the poll's.
     */
    fun vote(networkEid: String, pollEid: String, answerEid: String) =
        postAction(PollDelegateAction.Vote(networkEid, pollEid, answerEid))

    fun retractVote(networkEid: String, pollEid: String) = postAction(PollDelegateAction.RetractVote(networkEid, pollEid))

    fun endPoll(networkEid: String, pollEid: String) = postAction(PollDelegateAction.EndPoll(networkEid, pollEid))
}
