/*
 * Holds the search query as a StateFlow that starts empty; search replaces it, and collectors of
 * query receive each new value.
 */
package com.vallelix.feature.search

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

/** The query of the search screen, which the list it hosts follows. */
class SearchViewModel @Inject constructor() : ViewModel() {
    private val currentQuery = MutableStateFlow("")

    val query: StateFlow<String> get() = currentQuery

    fun search(query: String) {
        currentQuery.value = query
    }
}
