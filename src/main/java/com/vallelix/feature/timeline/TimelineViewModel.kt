/*
 * Exposes one method per user action, and each posts a TimelineAction to the interactor. The
 * reducer folds the results into TimelineState. The default state is idle, with an empty list and
 * no error.
 */
package com.vallelix.feature.timeline

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.viewmodel.coroutines.CoViewModel
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailAction
import com.vallelix.viewmodel.rx.OneShot
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import javax.inject.Inject

@FlowPreview
@ExperimentalCoroutinesApi
class TimelineViewModel @Inject constructor(
    interactor: TimelineInteractor,
) : CoViewModel<TimelineAction, TimelineResult, TimelineState>(interactor) {

    override fun getDefaultState() = TimelineState(isLoading = false, items = emptyList(), error = OneShot.empty())

    /**
     * Each result changes only its own field; error and action result are wrapped in a new OneShot
     * each time.
     */
    override fun stateReducer(): (TimelineState, TimelineResult) -> TimelineState = { state, result ->
        when (result) {
            is TimelineResult.ItemsLoaded -> state.copy(items = result.items)
            is TimelineResult.Loading -> state.copy(isLoading = result.isLoading)
            is TimelineResult.Error -> state.copy(error = OneShot(result.error))
            is TimelineResult.ActionResult -> state.copy(actionResult = OneShot(result.result))
        }
    }

    /** Shows the stored timeline of a network and fetches it anew. */
    fun load(networkEid: String) {
        // Subscribe is posted before Refresh, so stored messages show while the fetch runs.
        postAction(TimelineAction.Subscribe(networkEid))
        refresh(networkEid)
    }

    fun refresh(networkEid: String) {
        postAction(TimelineAction.Refresh(networkEid))
    }

    /**
     * liked is the state wanted, not the current one.
     */
    fun like(networkEid: String, messageEid: String, liked: Boolean) {
        postAction(TimelineAction.Like(networkEid, messageEid, liked))
    }

    fun vote(networkEid: String, pollEid: String, answerEid: String, retract: Boolean) {
        // With retract, the answer eid is dropped and RetractVote is posted; otherwise Vote is
        // posted.
        postAction(if (retract) TimelineAction.RetractVote(networkEid, pollEid) else TimelineAction.Vote(networkEid, pollEid, answerEid))
    }

    fun respond(networkEid: String, eventEid: String, response: HasEventModel.EventResponse) {
        postAction(TimelineAction.Respond(networkEid, eventEid, response))
    }

    fun messageAction(action: MessageDetailAction) {
        postAction(TimelineAction.MessageAction(action))
    }
}
