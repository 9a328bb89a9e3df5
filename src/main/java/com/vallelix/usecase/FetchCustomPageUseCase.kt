/*
 * Bridges the suspending page fetch to RxJava: rxSingle runs it on each subscription, and the
 * Observable emits the one page and then completes, or errors.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.NetworkService
import com.vallelix.module.data.model.domain.PageModel
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.rx3.rxSingle
import javax.inject.Inject

/** Fetches a custom page of the network. */
class FetchCustomPageUseCase @Inject constructor(private val networkService: NetworkService) {
    fun execute(networkEid: String, pageEid: String): Observable<PageModel> =
        rxSingle { networkService.getPage(networkEid, pageEid) }.toObservable()
}
