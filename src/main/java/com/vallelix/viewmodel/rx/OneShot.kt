package com.vallelix.viewmodel.rx

/**
 * An event carried in a state, to be handled once. The first state that reads it owns it: that
 * state reads the value again on a later render, while a copied state that carries the same
 * OneShot on reads null.
 */
class OneShot<T>(private val value: T?) {
    private var owner: Any? = null

    @Synchronized
    fun get(key: Any): T? {
        if (value == null) return null
        if (owner == null) owner = key
        return if (owner === key) value else null
    }

    companion object {
        fun <T> empty(): OneShot<T> = OneShot(null)
    }
}
