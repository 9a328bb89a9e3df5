/*
 * Coroutine Flow version of the Rx feature toggle repository: it keeps the latest server features
 * response in a MutableStateFlow and combines it with the local toggle flow into a
 * FeatureToggleModel. saveNetworkToggles sets the state, observeNetworkToggles exposes it without
 * the initial null, and observeCombinedToggles recomputes the model whenever either side changes.
 * As with any StateFlow, setting a value equal to the current one emits nothing to collectors.
 */
package com.vallelix.storage.repository.featuretoggle

import com.vallelix.module.data.model.api.response.FeaturesResponse

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

class FeatureToggleRepositoryCo(
    private val localFeatureToggleRepository: LocalFeatureToggleRepositoryCo,
) {
    /**
     * null means no response has been saved yet; it is the only value areNetworkTogglesAvailable
     * treats as absent.
     */
    private val networkTogglesStorage = MutableStateFlow<FeaturesResponse?>(null)

    /**
     * combine waits until both the local flow and the network flow have produced a value, so no
     * model is emitted before the first saveNetworkToggles call.
     */
    fun observeCombinedToggles(): Flow<FeatureToggleModel> = localFeatureToggleRepository.observe().combine(
        observeNetworkToggles(),
    ) { model, response ->
        combineToggles(response, model)
    }

    fun observeNetworkToggles(): Flow<FeaturesResponse> {
        // filterNotNull drops the initial null, so collectors see only saved responses and the
        // element type becomes non-null.
        return networkTogglesStorage
            .asSharedFlow()
            .filterNotNull()
    }

    fun saveNetworkToggles(features: FeaturesResponse) {
        // On a MutableStateFlow, tryEmit never suspends and always succeeds; it simply replaces
        // the current value.
        networkTogglesStorage.tryEmit(features)
    }

    fun areNetworkTogglesAvailable(): Boolean {
        return networkTogglesStorage.value != null
    }

    /**
     * Same mapping as the Rx repository: the local model supplies only the postable options
     * endpoint and custom page link navigation.
     */
    private fun combineToggles(
        response: FeaturesResponse,
        model: LocalFeatureToggleModel,
    ) = FeatureToggleModel(
        areEventRemindersEnabled = response.eventRemindersEnabled,
        areFeatureAnnouncementsEnabled = response.featureAnnouncementsEnabled,
        isScheduledNewsEnabled = response.scheduledNewsEnabled,
        isAdvancedUserDeletionEnabled = response.advancedUserDeletion,
        isTrackingUsersEnabled = response.trackingUsersEnabled,
        isActivityControlEnabled = response.activityControlEnabled,
        isAcknowledgeableNewsEnabled = response.acknowledgeableNews,
        isSearchV2Enabled = response.searchV2,
        isSearchFeedbackEnabled = response.searchFeedback,
        postableOptionsEndpointV2 = model.postableOptionsEndpoint,
        isCustomMenuEnabled = response.customMenu,
        isTaskManagementEnabled = response.taskManagement,
        isTaskManagementFeedbackEnabled = response.taskManagementFeedback,
        isMultiplePinsEnabled = response.multiplePins,
        isPinningPollsEnabled = response.pinningPolls,
        isCustomPageLinkNavigationEnabled = model.customPageLinkNavigation,
    )
}
