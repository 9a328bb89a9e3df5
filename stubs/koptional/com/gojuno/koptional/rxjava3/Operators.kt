// Stand-in for koptional's RxJava 3 operators: the one this app calls.
package com.gojuno.koptional.rxjava3

import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import io.reactivex.rxjava3.core.Observable

/** Passes on the values of Some and drops None. */
fun <T : Any> Observable<out Optional<T>>.filterSome(): Observable<T> =
    ofType(Some::class.java).map { (it as Some<*>).value as T }
