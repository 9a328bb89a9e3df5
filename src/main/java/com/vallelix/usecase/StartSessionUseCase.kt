/*
 * Runs the start-up steps in order. The session gives the network and account ids, which are kept
 * in shared storage before anything else. Then the network is fetched, its features are saved into
 * both toggle repositories, and finally the active user is saved. A failing call stops the
 * sequence there, so the later stores keep their old contents.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.NetworkService
import com.vallelix.api.webservice.SessionService
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.util.SharedStorageUtils
import kotlinx.coroutines.flow.first
import javax.inject.Inject

/**
 * Loads the signed-in user and network from the server at start, keeps their ids and fills the
 * repositories and both feature-toggle stores.
 */
class StartSessionUseCase @Inject constructor(
    private val sessionService: SessionService,
    private val networkService: NetworkService,
    private val networkRepository: NetworkRepositoryCo,
    private val userRepository: UserRepository,
    private val sharedStorageUtils: SharedStorageUtils,
    private val featureToggleRepository: FeatureToggleRepository,
    private val featureToggleRepositoryCo: FeatureToggleRepositoryCo,
) {
    suspend fun execute() {
        val session = sessionService.getSession()
        sharedStorageUtils.networkEid = session.networkEid
        sharedStorageUtils.accountId = session.user.accountId
        // first() waits for the fetch flow's first emission, so the network is loaded before its
        // features are requested.
        networkRepository.fetchNetwork(session.networkEid).first()
        val features = networkService.getFeatures(session.networkEid)
        featureToggleRepository.saveNetworkToggles(features)
        featureToggleRepositoryCo.saveNetworkToggles(features)
        userRepository.saveActiveUser(session.user)
    }
}
