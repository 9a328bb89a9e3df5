/*
 * Replaces only the first key match and returns a new list; the receiver is never changed.
 */
package com.vallelix.util

/** The list with [item] in place of the element of the same key, or with it added at the end. */
fun <T> List<T>.replacing(item: T, key: (T) -> Any?): List<T> {
    val index = indexOfFirst { key(it) == key(item) }
    return if (index < 0) this + item else toMutableList().apply { set(index, item) }
}
