/*
 * Holds the state of the more-menu screen: its methods turn calls into actions posted to the
 * CoViewModel base, and each result that comes back is folded into MoreMenuState by stateReducer.
 * The profile result also sets the badge count, which later badge results overwrite, and each
 * created task adds one to a counter. Errors, navigation and download starts go into one-shot
 * fields, and resetId covers all four of them.
 */
package com.vallelix.feature.moremenu

import com.vallelix.model.domain.LegacyMainMenuAppEntry
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.websocket.TaskPayload
import com.vallelix.module.data.model.domain.UserModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.storage.repository.menu.MenuEntry
import com.vallelix.ui.state.UiStateWithId
import com.vallelix.viewmodel.coroutines.CoViewModel
import com.vallelix.viewmodel.rx.OneShot
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import javax.inject.Inject

/**
 * Requests the screen can make; each carries the network it applies to, except opening the
 * profile.
 */
sealed class MoreMenuAction {
    data class Subscribe(val networkEid: String) : MoreMenuAction()
    data class DownloadFile(val networkEid: String, val fileEid: String) : MoreMenuAction()
    object OpenProfileScreen : MoreMenuAction()
    data class RefreshMenu(val networkEid: String) : MoreMenuAction()
}

/**
 * What comes back for those requests; Navigation is a sealed subclass so that the reducer takes
 * all its kinds in one branch.
 */
sealed class MoreMenuResult {
    data class UserProfileLoaded(
        val profile: UserModel,
        val network: NetworkResponse,
        val canViewOrganization: Boolean,
        val canViewFiles: Boolean,
        val canViewEvents: Boolean,
    ) : MoreMenuResult()
    data class TaskCreated(val task: TaskPayload) : MoreMenuResult()
    data class BadgeUpdated(val network: NetworkResponse) : MoreMenuResult()
    data class MenuLoaded(val legacyEntries: List<LegacyMainMenuAppEntry>, val menu: List<MenuEntry>, val toggles: FeatureToggleModel) :
        MoreMenuResult()
    data class Error(val error: Throwable) : MoreMenuResult()
    sealed class Navigation : MoreMenuResult() {
        data class Profile(val user: UserModel) : Navigation()
    }
    object DownloadStarted : MoreMenuResult()
}

/** [newTasks] counts the tasks created for the user while the menu shows. */
data class MoreMenuState(
    val profile: MoreMenuResult.UserProfileLoaded?,
    val badgeCount: Int,
    val menu: MoreMenuResult.MenuLoaded?,
    val newTasks: Int,
    val navigateTo: OneShot<MoreMenuResult.Navigation>,
    val downloadStarted: OneShot<Unit>,
    val askForStoragePermission: OneShot<Unit>,
    val error: OneShot<Throwable>,
) : UiStateWithId {
    /**
     * Covers every OneShot field of the state, so a new one-shot field belongs in this call too.
     */
    override fun resetId() = OneShot.retire(navigateTo, downloadStarted, askForStoragePermission, error)
}

@FlowPreview
@ExperimentalCoroutinesApi
class MoreMenuViewModel @Inject constructor(interactor: MoreMenuInteractor) :
    CoViewModel<MoreMenuAction, MoreMenuResult, MoreMenuState>(interactor) {

    /**
     * Starts with no profile or menu, both counts at zero and no pending events.
     */
    override fun getDefaultState() =
        MoreMenuState(null, 0, null, 0, OneShot.empty(), OneShot.empty(), OneShot.empty(), OneShot.empty())

    /**
     * Each branch copies the state and changes only the fields that result owns; for example two
     * TaskCreated results on a fresh state leave newTasks at 2, and nothing here lowers it again.
     */
    override fun stateReducer(): (MoreMenuState, MoreMenuResult) -> MoreMenuState = { state, result ->
        when (result) {
            is MoreMenuResult.UserProfileLoaded -> state.copy(profile = result, badgeCount = result.network.badgeCount)
            is MoreMenuResult.TaskCreated -> state.copy(newTasks = state.newTasks + 1)
            is MoreMenuResult.BadgeUpdated -> state.copy(badgeCount = result.network.badgeCount)
            is MoreMenuResult.MenuLoaded -> state.copy(menu = result)
            // A file to download while the app may not write to storage fails the permission check.
            is MoreMenuResult.Error -> if (result.error is SecurityException) state.copy(askForStoragePermission = OneShot(Unit))
            else state.copy(error = OneShot(result.error))
            is MoreMenuResult.Navigation -> state.copy(navigateTo = OneShot(result))
            is MoreMenuResult.DownloadStarted -> state.copy(downloadStarted = OneShot(Unit))
        }
    }

    /**
     * Posts the subscription first and then a menu refresh, so the menu loads right after the
     * screen subscribes to the network.
     */
    fun subscribe(networkEid: String) {
        postAction(MoreMenuAction.Subscribe(networkEid))
        refresh(networkEid)
    }

    fun refresh(networkEid: String) = postAction(MoreMenuAction.RefreshMenu(networkEid))

    fun openProfile() = postAction(MoreMenuAction.OpenProfileScreen)

    fun downloadFile(networkEid: String, fileEid: String) = postAction(MoreMenuAction.DownloadFile(networkEid, fileEid))
}
