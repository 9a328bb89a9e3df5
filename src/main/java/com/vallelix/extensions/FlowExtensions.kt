package com.vallelix.extensions

import com.gojuno.koptional.Optional
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull

/** Passes on the values of Some and drops None. */
fun <T : Any> Flow<Optional<T>>.filterSome(): Flow<T> = mapNotNull { it.toNullable() }

/** Runs a flow for its effects and emits nothing, so that it can be merged with flows of results. */
fun <T> Flow<Unit>.toTypedFlow(): Flow<T> = flow { this@toTypedFlow.collect { } }
