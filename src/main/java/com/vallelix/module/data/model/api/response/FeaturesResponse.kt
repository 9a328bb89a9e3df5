package com.vallelix.module.data.model.api.response

/** The feature flags the server sets for a network. */
data class FeaturesResponse(
    val eventRemindersEnabled: Boolean = false,
    val featureAnnouncementsEnabled: Boolean = false,
    val scheduledNewsEnabled: Boolean = false,
    val advancedUserDeletion: Boolean = false,
    val trackingUsersEnabled: Boolean = false,
    val activityControlEnabled: Boolean = false,
    val acknowledgeableNews: Boolean = false,
    val searchV2: Boolean = false,
    val searchFeedback: Boolean = false,
    val customMenu: Boolean = false,
    val taskManagement: Boolean = false,
    val taskManagementFeedback: Boolean = false,
    val multiplePins: Boolean = false,
    val pinningPolls: Boolean = false,
)
