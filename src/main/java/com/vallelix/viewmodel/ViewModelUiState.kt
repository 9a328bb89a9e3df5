/*
 * Lets a screen subscribe to a view model's state, tied to a lifecycle owner.
 */
package com.vallelix.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/** A view model whose state a screen observes. */
interface ViewModelUiState<State> {
    fun observeUiState(owner: LifecycleOwner, observer: Observer<State>)
}
