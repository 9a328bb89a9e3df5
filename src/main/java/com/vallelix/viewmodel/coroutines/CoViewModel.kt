package com.vallelix.viewmodel.coroutines

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vallelix.ui.state.UiState
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.viewmodel.ViewModelUiState
import com.vallelix.viewmodel.rx.CoInteractor
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch

@FlowPreview
@ExperimentalCoroutinesApi
abstract class CoViewModel<Action, Result, State : UiState>(
    interactor: CoInteractor<Action, Result>
) : ViewModel(), ViewModelUiState<State> {
    val uiState = MutableLiveData<State>()

    /**
     * Unlimited capacity means trySend never fails because the buffer is full. Actions queue until
     * the collector below takes them.
     */
    private val actionChannel = Channel<Action>(Channel.UNLIMITED)

    init {
        // The pipeline lives in viewModelScope and is cancelled when the ViewModel is cleared.
        // flatMapMerge runs every action's flow concurrently, so results from different actions
        // can interleave.
        viewModelScope.launch {
            /**
                when model receive action, it is sent to the action channel,
                then this action is received on below side,
                action processor switches to flow provided in CoInteractor
                data from interactor are returned
                result is created out of their emissions
                data are accumulated, state is created
                state is distinct and returned

                Model UiState live data return state to receivers
            */
            actionChannel.consumeAsFlow()
                .flatMapMerge { action ->
                    interactor.actionProcessor(action)
                }
                .scan(getDefaultState()) { state, result -> stateReducer()(state, result) }
                .distinctUntilChanged()
                .collect { state -> uiState.postValue(state) }
        }
    }

    /**
     * This is called from the base-class init, possibly before subclass properties are set, so
     * implementations should not read them.
     */
    protected abstract fun getDefaultState(): State

    /**
     * This is invoked once per result, so returning a new function each time is fine.
     */
    protected abstract fun stateReducer(): (State, Result) -> State

    override fun observeUiState(owner: LifecycleOwner, observer: Observer<State>) {
        (uiState.value)?.let {
            // Only states implementing UiStateWithId get resetId before a new observer attaches.
            // Setting value directly requires the main thread.
            if (it is UiStateWithId) {
                it.resetId()
                uiState.value = it
            }
        }
        uiState.observe(owner, observer)
    }

    /**
     * Returns the trySend result. It fails once the channel is closed or cancelled, for example
     * after the scope is cancelled.
     */
    @ExperimentalCoroutinesApi
    fun postAction(action: Action) = actionChannel.trySend(action)
}
