/*
 * Fetches the timeline messages and hands them to the repository as one batch for the network; a
 * failing fetch throws before anything is saved.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.storage.repository.MessageRepository
import javax.inject.Inject

/** Fetches a network's timeline and stores it. */
class LoadTimelineUseCase @Inject constructor(
    private val messageService: MessageService,
    private val messageRepository: MessageRepository,
) {
    suspend fun execute(networkEid: String) {
        messageRepository.saveNetworkMessages(networkEid, messageService.getMessages(networkEid))
    }
}
