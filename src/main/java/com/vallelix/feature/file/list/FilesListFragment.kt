package com.vallelix.feature.file.list

import com.vallelix.feature.search.SearchResultsFragment

/** The search results of the search screen do this list's work. */
typealias FilesListFragment = SearchResultsFragment
