/*
 * Marker types for screen state; a renderer observes states of its own type as a lifecycle
 * Observer.
 */
package com.vallelix.ui.state

import androidx.lifecycle.Observer

/** The state a screen renders. */
interface UiState

/** A state whose id is reset before a new observer receives it again. */
interface UiStateWithId : UiState {
    fun resetId()
}

/** A screen that renders the states of type [S] as they come. */
interface UiStateRender<S : UiState> : Observer<S>
