/*
 * Holds every loaded message of all networks as one list in a BehaviorSubject; writers replace the
 * list, and observers filter it by network or by eid.
 */
package com.vallelix.storage.repository

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.util.replacing
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the messages loaded from the server, in the server's order, and emits each change. */
@Singleton
class MessageRepository @Inject constructor() {
    private val messages = BehaviorSubject.createDefault(emptyList<MessageModel>())

    /** Replaces the messages of a network with [networkMessages]. */
    @Synchronized
    fun saveNetworkMessages(networkEid: String, networkMessages: List<MessageModel>) {
        // Other networks' messages keep their place, and this network's go to the end in the given
        // order: [x(n2), y(n1)] saved with n1=[a, b] gives [x, a, b].
        messages.onNext(messages.value!!.filter { it.networkEid != networkEid } + networkMessages)
    }

    /** Replaces one message where it stands, or adds it at the end. */
    @Synchronized
    fun save(message: MessageModel) {
        messages.onNext(messages.value!!.replacing(message) { it.eid })
    }

    @Synchronized
    fun delete(messageEid: String) {
        // An unknown eid emits an equal list, which the observers' distinctUntilChanged drops.
        messages.onNext(messages.value!!.filter { it.eid != messageEid })
    }

    fun observeByNetwork(networkEid: String): Observable<List<MessageModel>> =
        messages.map { all -> all.filter { it.networkEid == networkEid } }.distinctUntilChanged()

    /**
     * Emits None while the message is absent, so observers learn of deletions.
     */
    fun observeByEid(messageEid: String): Observable<Optional<MessageModel>> =
        messages.map { all -> all.firstOrNull { it.eid == messageEid }.toOptional() }.distinctUntilChanged()
}
