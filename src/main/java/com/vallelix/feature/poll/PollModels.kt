/*
 * Defines the poll screen's one action, the results of loading a poll and the state the screen
 * draws; a successful load carries the domain message and the user's id, which PollDetailViewModel
 * maps to a tile.
 */
package com.vallelix.feature.poll

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.state.UiState
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result

sealed class PollAction : Action {
    data class LoadPollData(val networkEid: String, val pollEid: String) : PollAction()
}

sealed class PollResult : Result {
    data class LoadingSucceed(val poll: MessageModel, val userEid: String) : PollResult()
    object LoadingStarted : PollResult()
    object LoadingFinished : PollResult()
    data class LoadingFailed(val error: Throwable) : PollResult()
}

/**
 * poll stays null until the first load succeeds.
 */
data class PollState(
    val isLoading: Boolean,
    val poll: PollTileUiModel?,
    val navigateTo: OneShot<NavigateTo>,
    val showSnackbar: OneShot<String>,
    val askForStoragePermission: OneShot<Unit>,
) : UiState
