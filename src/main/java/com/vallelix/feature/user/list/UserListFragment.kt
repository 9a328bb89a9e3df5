package com.vallelix.feature.user.list

import com.vallelix.feature.search.SearchResultsFragment

/** The search results of the search screen do this list's work. */
typealias UserListFragment = SearchResultsFragment
