/*
 * Holds the signed-in user in a BehaviorSubject that starts as None; saveActiveUser replaces it,
 * and observers get it as an Rx stream or as a Flow.
 */
package com.vallelix.storage.repository

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.vallelix.module.data.model.domain.UserModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx3.asFlow
import javax.inject.Inject
import javax.inject.Singleton

/** Holds the signed-in user; None until the session has started. */
@Singleton
class UserRepository @Inject constructor() {
    private val activeUser = BehaviorSubject.createDefault<Optional<UserModel>>(None)

    fun observeActiveUser(): Observable<Optional<UserModel>> = activeUser.distinctUntilChanged()

    /**
     * asFlow subscribes once per collector and disposes the subscription when collection is
     * cancelled.
     */
    fun observeActiveUserCo(): Flow<Optional<UserModel>> = observeActiveUser().asFlow()

    fun saveActiveUser(user: UserModel) {
        // Nothing here resets it to None.
        activeUser.onNext(user.toOptional())
    }
}
