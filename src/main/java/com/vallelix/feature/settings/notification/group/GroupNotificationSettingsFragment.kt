package com.vallelix.feature.settings.notification.group

import com.vallelix.feature.search.SearchResultsFragment

/** The search results of the search screen do this list's work. */
typealias GroupNotificationSettingsFragment = SearchResultsFragment
