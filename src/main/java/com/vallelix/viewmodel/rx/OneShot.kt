/*
 * Keeps one synchronized owner per event; get compares keys by identity.
 */
package com.vallelix.viewmodel.rx

/**
 * An event carried in a state, to be handled once. The first state that reads it owns it: that
 * state reads the value again on a later render, while a copied state that carries the same
 * OneShot on reads null. Once retired, no state reads an event that a state has read.
 */
class OneShot<T>(private val value: T?) {
    private var owner: Any? = null

    @Synchronized
    fun get(key: Any): T? {
        // An empty OneShot never takes an owner and always reads null.
        if (value == null) return null
        if (owner == null) owner = key
        return if (owner === key) value else null
    }

    @Synchronized
    private fun retire() {
        // Ownership passes to the OneShot itself, so only a get with this very object as key could
        // still return the value. An unread event has no owner and stays open for the next reader.
        if (owner != null) owner = this
    }

    companion object {
        fun <T> empty(): OneShot<T> = OneShot(null)

        /** A state's resetId: its handled events stay handled for the new observer it comes to. */
        fun retire(vararg events: OneShot<*>) = events.forEach { it.retire() }
    }
}
