/*
 * Combines two streams: the stored news item, emitted again on every store change, and its
 * translation. The translation fetch starts after the first item arrives. A failed fetch is
 * swallowed, and the stored translation is observed either way, so an older stored translation
 * still shows.
 */
package com.vallelix.usecase

import com.gojuno.koptional.Optional
import com.gojuno.koptional.rxjava3.filterSome
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.TranslationRepository
import com.vallelix.util.combineLatestWithPair
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.rx3.rxCompletable
import javax.inject.Inject

/** A stored news item with its translation, which is fetched when the item first shows; one that fails is none. */
class LoadMessageWithTranslationUseCase @Inject constructor(
    private val messageRepository: MessageRepository,
    private val translationRepository: TranslationRepository,
    private val translateMessageUseCase: TranslateMessageUseCase,
) {
    fun execute(messageEid: String): Observable<Pair<NewsModel, Optional<TranslationModel>>> {
        val news = messageRepository.observeByEid(messageEid).filterSome().map { it as NewsModel }
        // take(1) makes the fetch run once per subscription, not on every change of the item.
        val translation = news.take(1).switchMap { item ->
            rxCompletable { translateMessageUseCase.execute(item.networkEid, messageEid) }.onErrorComplete()
                .andThen(translationRepository.observe(messageEid))
        }
        return combineLatestWithPair(news, translation)
    }
}
