/*
 * Two contracts for turning screen actions into results: an Rx transformer over the whole stream,
 * or one Flow per action.
 */
package com.vallelix.viewmodel.rx

import io.reactivex.rxjava3.core.ObservableTransformer
import kotlinx.coroutines.flow.Flow

/** Turns a stream of actions into a stream of results. */
interface Interactor<A, R> {
    fun actionProcessor(): ObservableTransformer<in A, out R>
}

/** The coroutine twin of [Interactor]: one flow of results per action. */
interface CoInteractor<A, R> {
    fun actionProcessor(action: A): Flow<R>
}
