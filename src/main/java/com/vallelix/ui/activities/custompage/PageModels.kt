/*
 * Models of the custom page screen, built on the Action, Result and state types of the rx view
 * model. LoadCustomPage asks for one page of a network, PageLoaded or PageLoadingError reports the
 * outcome, and PageState holds what the screen draws together with its one-shot events.
 */
package com.vallelix.ui.activities.custompage

import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result

sealed class PageAction : Action {
    data class LoadCustomPage(val networkEid: String, val pageEid: String) : PageAction()
}

sealed class PageResult : Result {
    data class PageLoaded(val body: String, val icon: String, val title: String) : PageResult()
    data class PageLoadingError(val error: Throwable) : PageResult()
}

data class PageState(
    val body: String,
    val icon: String,
    val title: String,
    val askForStoragePermission: OneShot<Unit>,
    val navigateTo: OneShot<NavigateTo>,
    val error: OneShot<Throwable>,
) : UiStateWithId {
    /**
     * Only the three one-shot fields go to OneShot.retire; body, icon and title are left as they
     * are.
     */
    override fun resetId() = OneShot.retire(askForStoragePermission, navigateTo, error)
}
