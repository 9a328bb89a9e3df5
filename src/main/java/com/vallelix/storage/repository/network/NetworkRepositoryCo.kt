/*
 * Holds the active network in a StateFlow and refreshes it with fetchNetwork, which also pushes
 * the colours, apps and memberships to their stores.
 */
package com.vallelix.storage.repository.network

import com.vallelix.api.webservice.NetworkService
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.service.MembershipsService
import com.vallelix.storage.IDBHandler
import com.vallelix.util.NetworkColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the active network; a fetch stores the server's answer with the network's apps and the
 * user's memberships, and sets the network's colours.
 */
@Singleton
class NetworkRepositoryCo @Inject constructor(
    private val networkService: NetworkService,
    private val dbHandler: IDBHandler,
    private val membershipsService: MembershipsService,
) {
    private val activeNetwork = MutableStateFlow<NetworkResponse?>(null)

    /**
     * Emits nothing until a fetch has stored a network.
     */
    fun observeActiveNetwork(): Flow<NetworkResponse> = activeNetwork.filterNotNull()

    /**
     * A cold flow: nothing runs until it is collected, and each collection fetches again; flowOn
     * runs all the steps on the IO dispatcher.
     */
    fun fetchNetwork(networkEid: String): Flow<NetworkResponse> = flow {
        val network = networkService.getNetwork(networkEid)
        network.colors.run { NetworkColors.getInstance().update(primaryText, link, toolbarBackground, button) }
        dbHandler.saveNetworkApps(networkEid, network.apps)
        // If this call throws, the colours and apps are already stored, but the active network
        // stays as before and nothing is emitted.
        membershipsService.memberships = networkService.getMemberships(networkEid)
        activeNetwork.value = network
        emit(network)
    }.flowOn(Dispatchers.IO)
}
