package com.vallelix.ui.fragments

import com.vallelix.feature.search.SearchResultsFragment

/** The search results of the search screen do this list's work. */
typealias GroupsListFragment = SearchResultsFragment
