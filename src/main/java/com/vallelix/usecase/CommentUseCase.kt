/*
 * Suspending comment actions that each call the message service and save its reply in the comment
 * repository. post also refreshes the parent message, but only when that message is already
 * stored, so its comment count stays current without adding a message the app never loaded.
 */
package com.vallelix.usecase

import com.gojuno.koptional.Some
import com.vallelix.api.webservice.MessageService
import com.vallelix.storage.repository.CommentRepository
import com.vallelix.storage.repository.MessageRepository
import javax.inject.Inject

/** Loads, posts and likes the comments of a message; the server's answers are stored. */
class CommentUseCase @Inject constructor(
    private val messageService: MessageService,
    private val commentRepository: CommentRepository,
    private val messageRepository: MessageRepository,
) {
    suspend fun load(networkEid: String, messageEid: String) =
        commentRepository.save(messageEid, messageService.getComments(networkEid, messageEid))

    /** Posts a comment, then loads a stored message again, whose comment count has changed. */
    suspend fun post(networkEid: String, messageEid: String, body: String) {
        commentRepository.save(messageService.postComment(networkEid, messageEid, mapOf("body" to body)))
        // Some means the message is in the store; with None the refresh is skipped.
        if (messageRepository.observeByEid(messageEid).blockingFirst() is Some) {
            messageRepository.save(messageService.getMessage(networkEid, messageEid))
        }
    }

    suspend fun setLiked(networkEid: String, messageEid: String, commentEid: String, liked: Boolean) = commentRepository.save(
        if (liked) messageService.likeComment(networkEid, messageEid, commentEid)
        else messageService.unlikeComment(networkEid, messageEid, commentEid)
    )
}
