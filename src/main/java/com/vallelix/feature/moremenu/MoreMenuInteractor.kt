/*
 * Turns each more-menu action into a flow of results for a coroutine interactor. A Subscribe
 * action merges four streams: task-channel setup, the active user paired with the active network
 * and its menu visibility flags, newly created tasks for the account, and the main menu built from
 * stored apps, the menu repository and feature toggles. RefreshMenu stores a fresh menu while
 * re-fetching the network for the badge. DownloadFile checks the storage permission, looks up the
 * file and starts a download. Exceptions inside an action's flow are emitted as
 * MoreMenuResult.Error, after which that flow completes.
 */
package com.vallelix.feature.moremenu

import android.Manifest
import com.vallelix.api.ApiJsonResponseParsers
import com.vallelix.extensions.filterSome
import com.vallelix.extensions.toTypedFlow
import com.vallelix.model.domain.LegacyMainMenuAppEntry
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.api.websocket.TaskPayload
import com.vallelix.module.data.model.domain.UserModel
import com.vallelix.service.MembershipsService
import com.vallelix.storage.IDBHandler
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.menu.MenuRepositoryCo
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.usecase.CheckPermissionsUseCaseCo
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.FetchAndStoreMenuUseCaseCo
import com.vallelix.usecase.GetFileUseCaseCo
import com.vallelix.usecase.ListenForTaskUpdatesUseCase
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.rx.CoInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.take

class MoreMenuInteractor(
    private val userRepository: UserRepository,
    private val networkRepository: NetworkRepositoryCo,
    private val dbHandler: IDBHandler,
    private val membershipsService: MembershipsService,
    private val menuRepository: MenuRepositoryCo,
    private val fetchAndStoreMenuUseCase: FetchAndStoreMenuUseCaseCo,
    private val toggleRepository: FeatureToggleRepositoryCo,
    private val checkPermissionsUseCase: CheckPermissionsUseCaseCo,
    internal val downloadFileUseCase: DownloadFileUseCaseCo,
    internal val getFileUseCase: GetFileUseCaseCo,
    private val storageUtils: SharedStorageUtils,
    private val listenForTaskUpdatesUseCase: ListenForTaskUpdatesUseCase
) : CoInteractor<MoreMenuAction, MoreMenuResult> {

    /**
     * Nothing is emitted until both sources have produced a value; after that, every change of
     * either one yields a new UserProfileLoaded with the three flags recomputed. Absent users are
     * dropped by filterSome.
     */
    private fun subscribeToData() =
        combine(
            userRepository.observeActiveUserCo().filterSome(),
            networkRepository.observeActiveNetwork()
        ) { userModel: UserModel, network: NetworkResponse ->
            MoreMenuResult.UserProfileLoaded(
                profile = userModel,
                network = network,
                canViewOrganization = network.canSeeOrganizationMenu(),
                canViewFiles = network.canSeeFilesMenu(),
                canViewEvents = network.canSeeEventsMenu()
            )
        }

    /**
     * Requires storageUtils.accountId to be set: the !! throws while processAction is still
     * building the Subscribe merge, before its catch is attached.
     */
    private fun subscribeToEmitterChannel(): Flow<Unit> =
        listenForTaskUpdatesUseCase.init(storageUtils.accountId!!)

    /**
     * Only CREATED events for the account are observed, each wrapped as TaskCreated.
     */
    private fun subscribeToRealTimeTaskUpdate(): Flow<MoreMenuResult> =
        listenForTaskUpdatesUseCase
            .observe(storageUtils.accountId!!, TaskPayload.Event.CREATED)
            .map { MoreMenuResult.TaskCreated(it) }

    private fun updateBadgeFromNetwork(action: MoreMenuAction.RefreshMenu): Flow<MoreMenuResult.BadgeUpdated> =
        networkRepository.fetchNetwork(action.networkEid).map { MoreMenuResult.BadgeUpdated(it) }

    private fun observeMainMenu(subscribe: MoreMenuAction.Subscribe): Flow<MoreMenuResult> {
        // Reads the network's apps from the database once per collection and emits a single list.
        // Later database changes are not picked up while the combine keeps reusing that list.
        val appEntries = {
            flow {
                val apps = dbHandler.getNetworkApps(subscribe.networkEid)
                val feedAppEntries = ApiJsonResponseParsers.makeMainMenuAppEntries(apps)

                emit(
                    feedAppEntries.map {
                        // Only the map values are kept; each becomes a legacy entry with name,
                        // icon, uiId and appEntry.
                        LegacyMainMenuAppEntry(
                            it.value.name,
                            it.value.icon,
                            it.value.uiId,
                            it.value.appEntry
                        )
                    }
                )
            }
        }

        // After the single app-list emission, new MenuLoaded results come only from menu or toggle
        // changes. The cast widens the element type so that catch can emit Error.
        return combine(
            appEntries(),
            menuRepository.observe(subscribe.networkEid),
            toggleRepository.observeCombinedToggles()
        ) { legacyEntries, menu, toggles ->
            MoreMenuResult.MenuLoaded(legacyEntries, menu, toggles) as MoreMenuResult
        }.catch { emit(MoreMenuResult.Error(it)) }
    }

    /**
     * take(1) comes before filterSome, so if the first value has no user, the flow completes
     * without any navigation.
     */
    private fun openProfile(): Flow<MoreMenuResult.Navigation> =
        userRepository
            .observeActiveUserCo()
            .take(1)
            .filterSome()
            .map { MoreMenuResult.Navigation.Profile(it) }

    /**
     * Emits nothing. The scope wraps the collector's own context, so any work launched in it is a
     * child of the collecting coroutine and is cancelled with it.
     */
    private fun refreshMenu(action: MoreMenuAction.RefreshMenu): Flow<Unit> = flow {
        fetchAndStoreMenuUseCase.execute(action.networkEid, CoroutineScope(currentCoroutineContext()))
    }

    /**
     * flatMapLatest cancels an unfinished file lookup whenever the permission flow emits again.
     * The emitted permission value itself is not inspected here.
     */
    private fun downloadFile(file: MoreMenuAction.DownloadFile): Flow<MoreMenuResult> =
        checkPermissionsUseCase
            .execute(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .flatMapLatest {
                getFileUseCase
                    .execute(file.networkEid, file.fileEid)
                    .map { fileModel ->
                        val fileUrl = fileModel.fileUrl!!
                        // A null fileUrl throws at the !! above and reaches the catch as an Error.
                        // DownloadStarted is emitted only after execute returns.
                        downloadFileUseCase.execute(fileUrl, fileModel.name, fileModel.mimeType, file.networkEid)
                        MoreMenuResult.DownloadStarted as MoreMenuResult
                    }
            }
            .catch { emit(MoreMenuResult.Error(it)) }

    private fun processAction(action: MoreMenuAction): Flow<MoreMenuResult> {
        return when (action) {
            is MoreMenuAction.Subscribe -> merge(
                subscribeToEmitterChannel().toTypedFlow(),
                subscribeToData(),
                subscribeToRealTimeTaskUpdate(),
                observeMainMenu(action)
            )
            is MoreMenuAction.DownloadFile -> downloadFile(action)
            // OpenProfileScreen is matched by equality rather than with is, so it is a single
            // instance.
            MoreMenuAction.OpenProfileScreen -> openProfile()
            is MoreMenuAction.RefreshMenu -> merge(
                refreshMenu(action).toTypedFlow(),
                updateBadgeFromNetwork(action)
            )
        }.catch { emit(MoreMenuResult.Error(it)) }
    }

    /**
     * All dispatch and error mapping happen in processAction.
     */
    override fun actionProcessor(action: MoreMenuAction): Flow<MoreMenuResult> = processAction(action)

    private fun NetworkResponse.canSeeEventsMenu(): Boolean {
        return isEventsEnabled
    }

    // Enterprise networks only, for users who may access network groups and either
    // see all business units or belong to an enterprise group.
    private fun NetworkResponse.canSeeOrganizationMenu(): Boolean {
        val permissions = endUserMetaData.permissions
        val enterpriseNetwork = subscriptionType == NetworkResponse.Subscription.Type.ENTERPRISE
        val manageNetworkGroups = permissions.contains("access_network_groups")
        val accessAllBusinessUnits = permissions.contains("access_all_business_units")
        val partOfBusinessUnits = membershipsService.isMemberOfEnterpriseGroup()
        // For example, an enterprise network whose permissions include access_network_groups but
        // not access_all_business_units shows the menu only if isMemberOfEnterpriseGroup returns
        // true.
        return enterpriseNetwork &&
            manageNetworkGroups &&
            (accessAllBusinessUnits || partOfBusinessUnits)
    }

    private fun NetworkResponse.canSeeFilesMenu(): Boolean {
        // Reads the network's own permissions, not endUserMetaData.permissions as the organization
        // check does.
        return permissions.contains("browse_files")
    }
}
