package com.vallelix.storage.repository.network

import com.vallelix.api.webservice.NetworkService
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.util.NetworkColors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import javax.inject.Inject
import javax.inject.Singleton

/** Holds the active network; a fetch stores the server's answer and sets the network's colours. */
@Singleton
class NetworkRepositoryCo @Inject constructor(private val networkService: NetworkService) {
    private val activeNetwork = MutableStateFlow<NetworkResponse?>(null)

    fun observeActiveNetwork(): Flow<NetworkResponse> = activeNetwork.filterNotNull()

    fun fetchNetwork(networkEid: String): Flow<NetworkResponse> = flow {
        val network = networkService.getNetwork(networkEid)
        network.colors.run { NetworkColors.getInstance().update(primaryText, link, toolbarBackground, button) }
        activeNetwork.value = network
        emit(network)
    }
}
