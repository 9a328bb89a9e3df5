/*
 * Holds the custom page's state and rebuilds it from each result that CustomPageInteractor emits,
 * using the UI and single-thread reduce schedulers given to RxViewModel. Body-related behaviour is
 * delegated to the HTML body delegate, which receives postAction so that its actions join the same
 * pipeline. Results are reduced into PageState. A loaded page replaces everything, while errors,
 * permission requests and navigation only set their event on the previous state.
 */
package com.vallelix.ui.activities.custompage

import com.vallelix.dagger.SingleThreadScheduler
import com.vallelix.dagger.UiScheduler
import com.vallelix.util.Logger
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyResult
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyViewModelDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result
import com.vallelix.viewmodel.rx.RxViewModel

import io.reactivex.rxjava3.core.Scheduler

import javax.inject.Inject

class CustomPageViewModel @Inject constructor(
    interactor: CustomPageInteractor,
    private val htmlBodyViewModelDelegate: HtmlBodyViewModelDelegate.Impl,
    private val logger: Logger,
    @UiScheduler uiScheduler: Scheduler,
    @SingleThreadScheduler reduceScheduler: Scheduler
) : RxViewModel<Action, Result, PageState>(interactor, uiScheduler, reduceScheduler), HtmlBodyViewModelDelegate by htmlBodyViewModelDelegate {

    init {
        // Lets the delegate feed its own actions into this view model's stream.
        htmlBodyViewModelDelegate.setPostAction(::postAction)
    }

    override fun getDefaultState(): PageState {
        // Before the first load: empty body, icon and title, and no pending events.
        return PageState("", "", "", OneShot.empty(), OneShot.empty(), OneShot.empty())
    }

    override fun stateReducer(): (prev: PageState, result: Result) -> PageState {
        return { prevState: PageState, result: Result ->
            when (result) {
                is PageResult.PageLoaded -> PageState(
                    body = result.body,
                    icon = result.icon,
                    title = result.title,
                    askForStoragePermission = OneShot.empty(),
                    navigateTo = OneShot.empty(),
                    error = OneShot.empty()
                )
                is PageResult.PageLoadingError -> prevState.copy(error = OneShot(result.error))
                is HtmlBodyResult.RequestStoragePermission -> prevState.copy(askForStoragePermission = OneShot(Unit))
                is MessageDetailResult.Navigation -> prevState.copy(navigateTo = OneShot(result.navigateTo))

                else -> {
                    // Unknown results are reported and leave the state as it was.
                    logger.report("Unhandled result: ${result::class.java.simpleName}")
                    prevState.copy()
                }
            }
        }
    }

    fun loadCurrentPage(networkEid: String, pageEid: String) {
        // Calling this again starts a new fetch that replaces any one still running.
        postAction(PageAction.LoadCustomPage(networkEid, pageEid))
    }
}
