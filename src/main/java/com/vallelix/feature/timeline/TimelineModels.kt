/*
 * Declares the actions the timeline view model accepts, the results its interactor emits and the
 * state its reducer builds. Every action that reaches the server carries the network eid. The
 * state's items mix the pinned carousel with tile models, which is why they are typed Any.
 */
package com.vallelix.feature.timeline

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailAction
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result

sealed class TimelineAction {
    /** Follows the stored messages of a network. */
    data class Subscribe(val networkEid: String) : TimelineAction()
    /**
     * Fetches the timeline from the server; the stored messages it brings reach the list through
     * Subscribe.
     */
    data class Refresh(val networkEid: String) : TimelineAction()
    data class Like(val networkEid: String, val messageEid: String, val liked: Boolean) : TimelineAction()
    data class Vote(val networkEid: String, val pollEid: String, val answerEid: String) : TimelineAction()
    data class RetractVote(val networkEid: String, val pollEid: String) : TimelineAction()
    data class Respond(val networkEid: String, val eventEid: String, val response: HasEventModel.EventResponse) : TimelineAction()

    /** What the options sheet, a link or an attachment of a tile does, as on a message's own screen. */
    data class MessageAction(val action: MessageDetailAction) : TimelineAction()
}

sealed class TimelineResult {
    data class ItemsLoaded(val items: List<Any>) : TimelineResult()
    data class Loading(val isLoading: Boolean) : TimelineResult()
    data class Error(val error: Throwable) : TimelineResult()
    data class ActionResult(val result: Result) : TimelineResult()
}

data class TimelineState(
    val isLoading: Boolean,
    val items: List<Any>,
    val error: OneShot<Throwable>,
    val actionResult: OneShot<Result> = OneShot.empty(),
) : UiStateWithId {
    /**
     * Both one-shot fields are retired together when the state's id is reset.
     */
    override fun resetId() = OneShot.retire(error, actionResult)
}
