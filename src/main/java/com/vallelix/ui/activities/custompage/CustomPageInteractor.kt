/*
 * Maps the page's action stream to results for the reducer. Actions are moved to the IO scheduler
 * and shared. Page-load actions go through the fetch use case, HTML-body actions go through the
 * body delegate's processor, and both result streams are merged.
 */
package com.vallelix.ui.activities.custompage

import com.vallelix.dagger.IoScheduler
import com.vallelix.usecase.FetchCustomPageUseCase
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyAction
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyInteractorDelegate
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Interactor
import com.vallelix.viewmodel.rx.Result

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.core.Scheduler

import javax.inject.Inject

class CustomPageInteractor @Inject constructor(
    private val fetchCustomPageUseCase: FetchCustomPageUseCase,
    private val htmlBodyInteractorDelegate: HtmlBodyInteractorDelegate,
    @IoScheduler private val ioScheduler: Scheduler
) : Interactor<Action, Result> {

    override fun actionProcessor(): ObservableTransformer<in Action, out Result> {
        return ObservableTransformer { actions ->
            actions.observeOn(ioScheduler)
                .publish { shared ->
                    Observable.merge(
                        listOf(
                            shared.ofType(PageAction.LoadCustomPage::class.java).compose(loadCurrentPageProcessor),
                            shared.ofType(HtmlBodyAction::class.java).compose(htmlBodyInteractorDelegate.actionProcessor())
                        )
                    )
                }
        }
    }

    /**
     * switchMap drops a fetch still in flight when a newer load arrives. Errors become
     * PageLoadingError results, so one failed fetch does not end the action stream.
     */
    private val loadCurrentPageProcessor = ObservableTransformer<PageAction.LoadCustomPage, PageResult> { loadCurrentPage ->
        loadCurrentPage.switchMap { action ->
            fetchCustomPageUseCase.execute(action.networkEid, action.pageEid)
                .map<PageResult> { PageResult.PageLoaded(it.body, it.icon, it.title) }
                .onErrorReturn { PageResult.PageLoadingError(it) }
        }
    }
}
