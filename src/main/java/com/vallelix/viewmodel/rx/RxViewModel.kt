/*
 * Wires one PublishSubject of actions into a reducing pipeline when the view model is built, and
 * writes every distinct state into uiState until onCleared disposes it.
 */
package com.vallelix.viewmodel.rx

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.vallelix.ui.state.UiState
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.viewmodel.ViewModelUiState
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The Rx twin of CoViewModel: actions go through the interactor, each result is folded into the
 * state on the reduce scheduler, and each new state reaches the LiveData on the UI scheduler.
 */
abstract class RxViewModel<A, R, S : UiState>(
    interactor: Interactor<A, R>,
    uiScheduler: Scheduler,
    reduceScheduler: Scheduler
) : ViewModel(), ViewModelUiState<S> {
    val uiState = MutableLiveData<S>()

    private val actions = PublishSubject.create<A>()

    /**
     * scan emits the default state before any result, so the LiveData holds a state right after
     * construction; distinctUntilChanged drops a reduced state equal to the one before.
     */
    private val disposable = actions
        .compose(interactor.actionProcessor())
        .observeOn(reduceScheduler)
        .scan(getDefaultState()) { state, result -> stateReducer()(state, result) }
        .distinctUntilChanged()
        .observeOn(uiScheduler)
        .subscribe { uiState.value = it }

    protected abstract fun getDefaultState(): S

    protected abstract fun stateReducer(): (S, R) -> S

    @Suppress("UNCHECKED_CAST")
    override fun observeUiState(owner: LifecycleOwner, observer: Observer<S>) {
        (uiState.value)?.let {
            // The current state is reset and set again before the new observer attaches, so events
            // already read become unreadable before that observer gets the state; setValue
            // requires the main thread.
            if (it is UiStateWithId) {
                it.resetId()
                uiState.value = it as S
            }
        }
        uiState.observe(owner, observer)
    }

    /**
     * Calls into the subject must not overlap, so postAction must be called from one thread at a
     * time.
     */
    fun postAction(action: A) = actions.onNext(action)

    override fun onCleared() {
        disposable.dispose()
    }
}
