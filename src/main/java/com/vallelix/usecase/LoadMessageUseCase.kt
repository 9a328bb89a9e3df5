package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.storage.repository.MessageRepository
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.rx3.rxCompletable
import javax.inject.Inject

/** Fetches one message and stores it; fails when the message is not of the [MessageModel.Type] asked for. */
class LoadMessageUseCase @Inject constructor(
    private val messageService: MessageService,
    private val messageRepository: MessageRepository,
) {
    fun execute(networkEid: String, messageEid: String, type: MessageModel.Type): Completable = rxCompletable {
        val message = messageService.getMessage(networkEid, messageEid)
        check(message.type == type) { "$messageEid is not a $type" }
        messageRepository.save(message)
    }
}
