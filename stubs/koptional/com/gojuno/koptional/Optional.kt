// Stand-in for the koptional library (com.gojuno.koptional), which the registry does not serve:
// the members this app calls, written from its callers.
package com.gojuno.koptional

/** A value that may be absent, for streams that cannot carry null. */
sealed class Optional<out T : Any> {
    abstract fun toNullable(): T?
}

data class Some<out T : Any>(val value: T) : Optional<T>() {
    override fun toNullable(): T = value
}

object None : Optional<Nothing>() {
    override fun toNullable(): Nothing? = null
}

fun <T : Any> T?.toOptional(): Optional<T> = if (this == null) None else Some(this)
