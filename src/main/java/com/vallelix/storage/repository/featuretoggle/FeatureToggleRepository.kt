/*
 * Holds the latest server features response in memory and merges it with the locally stored
 * toggles into one FeatureToggleModel, using RxJava. saveNetworkToggles pushes a response into a
 * BehaviorSubject, which replays the latest one to each new subscriber of observeNetworkToggles.
 * observeCombinedToggles pairs that stream with the local repository's stream and rebuilds the
 * model whenever either side changes. Nothing here is persisted, so network toggles live only as
 * long as this instance.
 */
package com.vallelix.storage.repository.featuretoggle

import com.vallelix.dagger.IoScheduler
import com.vallelix.module.data.model.api.response.FeaturesResponse
import com.vallelix.util.combineLatestWithPair

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.subjects.BehaviorSubject

class FeatureToggleRepository(
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    @IoScheduler private val scheduler: Scheduler
) {
    /**
     * Empty until the first save; hasValue on it is the only check for whether any response has
     * arrived.
     */
    private val networkTogglesStorage = BehaviorSubject.create<FeaturesResponse>()

    /**
     * Each pair is destructured as local then network toggles, and combineToggles takes them in
     * the opposite order.
     */
    fun observeCombinedToggles(): Observable<FeatureToggleModel> =
        combineLatestWithPair(localFeatureToggleRepository.observe(), observeNetworkToggles())
            .map { (localToggles, networkToggles) -> combineToggles(networkToggles, localToggles) }

    /**
     * Emissions are delivered on the injected IO scheduler, and a response equal to the previous
     * one is dropped, so saving the same response twice notifies no one.
     */
    fun observeNetworkToggles(): Observable<FeaturesResponse> {
        return networkTogglesStorage
            .observeOn(scheduler)
            .distinctUntilChanged()
    }

    fun saveNetworkToggles(features: FeaturesResponse) {
        networkTogglesStorage.onNext(features)
    }

    fun areNetworkTogglesAvailable() = networkTogglesStorage.hasValue()

    /**
     * Every flag comes from the server response except the postable options endpoint and custom
     * page link navigation, which come from the local model.
     */
    private fun combineToggles(
        response: FeaturesResponse,
        model: LocalFeatureToggleModel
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
