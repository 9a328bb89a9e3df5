/*
 * Wraps the suspending read call in an RxJava Completable that runs it on each subscription.
 * Nothing is stored locally, and the type argument does not change the call.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.module.data.model.domain.MessageModel
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.rx3.rxCompletable
import javax.inject.Inject

/** Tells the server that the signed-in user has read a message. */
class MarkMessageReadUseCaseRx @Inject constructor(private val messageService: MessageService) {
    @Suppress("UNUSED_PARAMETER")
    fun execute(networkEid: String, messageEid: String, type: MessageModel.Type): Completable = rxCompletable {
        messageService.markRead(networkEid, messageEid)
    }
}
