package com.vallelix.storage.repository

import com.vallelix.module.data.model.domain.CommentModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the comments loaded from the server, per message, and emits each change. */
@Singleton
class CommentRepository @Inject constructor() {
    private val comments = BehaviorSubject.createDefault(emptyMap<String, List<CommentModel>>())

    @Synchronized
    fun save(messageEid: String, messageComments: List<CommentModel>) {
        comments.onNext(comments.value!! + (messageEid to messageComments))
    }

    /** Replaces one comment where it stands, or adds it at the end. */
    @Synchronized
    fun save(comment: CommentModel) {
        val current = comments.value!![comment.messageEid].orEmpty()
        val index = current.indexOfFirst { it.eid == comment.eid }
        save(comment.messageEid, if (index < 0) current + comment else current.toMutableList().apply { set(index, comment) })
    }

    fun observe(messageEid: String): Observable<List<CommentModel>> =
        comments.map { it[messageEid].orEmpty() }.distinctUntilChanged()
}
