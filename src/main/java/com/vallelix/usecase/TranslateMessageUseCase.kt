/*
 * Fetches the translation and saves it under the message id, the key that
 * LoadMessageWithTranslationUseCase observes; a failed fetch throws and saves nothing.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MessageService
import com.vallelix.storage.repository.TranslationRepository
import javax.inject.Inject

/** Fetches the translation of a message and keeps it, so that the message shows with it. */
class TranslateMessageUseCase @Inject constructor(
    private val messageService: MessageService,
    private val translationRepository: TranslationRepository,
) {
    suspend fun execute(networkEid: String, messageEid: String) =
        translationRepository.save(messageEid, messageService.getTranslation(networkEid, messageEid))
}
