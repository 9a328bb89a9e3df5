package com.vallelix.util

import io.reactivex.rxjava3.core.Observable

/** Emits the latest value of each source as a pair, once both have emitted. */
fun <A : Any, B : Any> combineLatestWithPair(a: Observable<A>, b: Observable<B>): Observable<Pair<A, B>> =
    Observable.combineLatest(a, b) { first, second -> Pair(first, second) }

/** Emits the latest value of each source as a triple, once all three have emitted. */
fun <A : Any, B : Any, C : Any> combineLatestWithTriple(
    a: Observable<A>,
    b: Observable<B>,
    c: Observable<C>
): Observable<Triple<A, B, C>> =
    Observable.combineLatest(a, b, c) { first, second, third -> Triple(first, second, third) }
