/*
 * A Completable that, on each subscription, fetches the message, stores the server's copy and
 * completes; the type argument does not change the request. A failed fetch errors it and leaves
 * the store unchanged.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.storage.repository.MessageRepository
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.rx3.rxCompletable
import javax.inject.Inject

/** Fetches one message, of the [MessageModel.Type] that the screen shows, and stores it. */
class LoadMessageUseCase @Inject constructor(
    private val messageService: MessageService,
    private val messageRepository: MessageRepository,
) {
    @Suppress("UNUSED_PARAMETER")
    fun execute(networkEid: String, messageEid: String, type: MessageModel.Type): Completable = rxCompletable {
        messageRepository.save(messageService.getMessage(networkEid, messageEid))
    }
}
