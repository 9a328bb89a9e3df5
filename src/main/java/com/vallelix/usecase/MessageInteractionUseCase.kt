/*
 * Each action makes one server call and saves the message the server returns in its place, so the
 * stored message shows the server's counts after the action. A failing call throws before the
 * save, leaving the stored copy as it was.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.storage.repository.MessageRepository
import javax.inject.Inject

/** What a user does to a message: like it, vote in a poll, answer an event. The server's answer is stored. */
class MessageInteractionUseCase @Inject constructor(
    private val messageService: MessageService,
    private val messageRepository: MessageRepository,
) {
    suspend fun setLiked(networkEid: String, messageEid: String, liked: Boolean) = messageRepository.save(
        if (liked) messageService.like(networkEid, messageEid) else messageService.unlike(networkEid, messageEid)
    )

    suspend fun vote(networkEid: String, pollEid: String, answerEid: String) =
        messageRepository.save(messageService.vote(networkEid, pollEid, mapOf("answerEid" to answerEid)))

    suspend fun retractVote(networkEid: String, pollEid: String) =
        messageRepository.save(messageService.retractVote(networkEid, pollEid))

    /**
     * The response is sent by its enum name.
     */
    suspend fun respond(networkEid: String, eventEid: String, response: HasEventModel.EventResponse) =
        messageRepository.save(messageService.respond(networkEid, eventEid, mapOf("response" to response.name)))
}
