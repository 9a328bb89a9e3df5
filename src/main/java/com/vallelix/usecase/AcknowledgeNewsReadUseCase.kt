/*
 * Wraps a suspending server call in an RxJava Completable. On each subscription it posts the
 * acknowledgement, stores the message the server returns and completes; a failing call errors the
 * Completable and nothing is stored.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.storage.repository.MessageRepository
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.rx3.rxCompletable
import javax.inject.Inject

/** Tells the server that the signed-in user has read a news item that asks for it; the answer is stored. */
class AcknowledgeNewsReadUseCase @Inject constructor(
    private val messageService: MessageService,
    private val messageRepository: MessageRepository,
) {
    fun execute(networkEid: String, messageEid: String): Completable = rxCompletable {
        messageRepository.save(messageService.acknowledge(networkEid, messageEid))
    }
}
