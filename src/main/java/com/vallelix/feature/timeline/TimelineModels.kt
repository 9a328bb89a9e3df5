package com.vallelix.feature.timeline

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.ui.state.UiState
import com.vallelix.viewmodel.rx.OneShot

sealed class TimelineAction {
    /** Follows the stored messages of a network. */
    data class Subscribe(val networkEid: String) : TimelineAction()
    data class Refresh(val networkEid: String) : TimelineAction()
    data class Like(val networkEid: String, val messageEid: String, val liked: Boolean) : TimelineAction()
    data class Vote(val networkEid: String, val pollEid: String, val answerEid: String) : TimelineAction()
    data class RetractVote(val networkEid: String, val pollEid: String) : TimelineAction()
    data class Respond(val networkEid: String, val eventEid: String, val response: HasEventModel.EventResponse) : TimelineAction()
}

sealed class TimelineResult {
    data class ItemsLoaded(val items: List<Any>) : TimelineResult()
    data class Loading(val isLoading: Boolean) : TimelineResult()
    data class Error(val error: Throwable) : TimelineResult()
}

data class TimelineState(
    val isLoading: Boolean,
    val items: List<Any>,
    val error: OneShot<Throwable>,
) : UiState
