/*
 * Keeps one comment list per message eid in a BehaviorSubject, so an observer gets the current
 * list at once and then each change.
 */
package com.vallelix.storage.repository

import com.vallelix.module.data.model.domain.CommentModel
import com.vallelix.util.replacing
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the comments loaded from the server, per message, and emits each change. */
@Singleton
class CommentRepository @Inject constructor() {
    private val comments = BehaviorSubject.createDefault(emptyMap<String, List<CommentModel>>())

    /**
     * Synchronized so that concurrent read-modify-write saves do not drop each other's changes.
     */
    @Synchronized
    fun save(messageEid: String, messageComments: List<CommentModel>) {
        comments.onNext(comments.value!! + (messageEid to messageComments))
    }

    /** Replaces one comment where it stands, or adds it at the end. */
    @Synchronized
    fun save(comment: CommentModel) {
        save(comment.messageEid, comments.value!![comment.messageEid].orEmpty().replacing(comment) { it.eid })
    }

    /**
     * A message with nothing stored emits an empty list; distinctUntilChanged hides saves that
     * touch only other messages.
     */
    fun observe(messageEid: String): Observable<List<CommentModel>> =
        comments.map { it[messageEid].orEmpty() }.distinctUntilChanged()
}
