package com.vallelix.storage.repository.poll

import com.gojuno.koptional.rxjava3.filterSome
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.storage.repository.MessageRepository
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/** Polls are messages: a poll is read from the message repository. */
class PollRepository @Inject constructor(private val messageRepository: MessageRepository) {
    /** Emits the stored poll and each change to it; nothing while it is not stored. */
    fun observe(pollEid: String): Observable<MessageModel> = messageRepository.observeByEid(pollEid).filterSome()
}
