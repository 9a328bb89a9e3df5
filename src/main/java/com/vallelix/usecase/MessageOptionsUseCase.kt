/*
 * Applies an option on the server, then updates the store: a delete drops the message by id, and
 * any other option stores the server's reply. reportUser only calls the server.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.api.webservice.NetworkService
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.storage.repository.MessageRepository
import java.util.Date
import javax.inject.Inject

/** What the options sheet does to a message on the server: the answer is stored, a deleted message dropped. */
class MessageOptionsUseCase @Inject constructor(
    private val messageService: MessageService,
    private val networkService: NetworkService,
    private val messageRepository: MessageRepository,
) {
    /** [until] is the end of a pin. */
    suspend fun apply(networkEid: String, messageEid: String, option: OptionType, until: Date? = null) {
        // A pin end goes under "until" as milliseconds since the epoch, so a Date of 1000 ms sends
        // until="1000"; without one the map is empty.
        val message = messageService.applyOption(networkEid, messageEid, option, listOfNotNull(until?.let { "until" to "${it.time}" }).toMap())
        if (option == OptionType.DELETE) messageRepository.delete(messageEid) else messageRepository.save(message)
    }

    suspend fun reportUser(networkEid: String, userEid: String) {
        networkService.reportUser(networkEid, userEid)
    }
}
