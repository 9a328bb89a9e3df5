package com.vallelix.storage.repository.featuretoggle

/** The network's feature flags merged with the local overrides. */
data class FeatureToggleModel(
    val areEventRemindersEnabled: Boolean,
    val areFeatureAnnouncementsEnabled: Boolean,
    val isScheduledNewsEnabled: Boolean,
    val isAdvancedUserDeletionEnabled: Boolean,
    val isTrackingUsersEnabled: Boolean,
    val isActivityControlEnabled: Boolean,
    val isAcknowledgeableNewsEnabled: Boolean,
    val isSearchV2Enabled: Boolean,
    val isSearchFeedbackEnabled: Boolean,
    val postableOptionsEndpointV2: Boolean,
    val isCustomMenuEnabled: Boolean,
    val isTaskManagementEnabled: Boolean,
    val isTaskManagementFeedbackEnabled: Boolean,
    val isMultiplePinsEnabled: Boolean,
    val isPinningPollsEnabled: Boolean,
    val isCustomPageLinkNavigationEnabled: Boolean,
)
