/*
 * Maps each message eid to its translation in a BehaviorSubject; save overwrites, remove drops the
 * entry, and each observer sees its message's translation or None.
 */
package com.vallelix.storage.repository

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.vallelix.module.data.model.domain.TranslationModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the translations the user asked for, per message, until the user removes them. */
@Singleton
class TranslationRepository @Inject constructor() {
    private val translations = BehaviorSubject.createDefault(emptyMap<String, TranslationModel>())

    /**
     * Synchronized so that a save and a remove cannot overwrite each other's map.
     */
    @Synchronized
    fun save(messageEid: String, translation: TranslationModel) = translations.onNext(translations.value!! + (messageEid to translation))

    @Synchronized
    fun remove(messageEid: String) = translations.onNext(translations.value!! - messageEid)

    /**
     * Saves and removes for other messages map to an equal value here, so distinctUntilChanged
     * drops them.
     */
    fun observe(messageEid: String): Observable<Optional<TranslationModel>> =
        translations.map { it[messageEid].toOptional() }.distinctUntilChanged()
}
