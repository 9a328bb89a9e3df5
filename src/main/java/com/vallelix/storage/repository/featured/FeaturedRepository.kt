/*
 * Keeps featured links in one StateFlow map keyed by network and group eid; save replaces one
 * key's list, and observe follows one key.
 */
package com.vallelix.storage.repository.featured

import com.vallelix.module.data.model.domain.FeaturedLink
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the featured links of each network, and of each group ([group] null: the network's own). */
@Singleton
class FeaturedRepository @Inject constructor() {
    private val links = MutableStateFlow(emptyMap<Pair<String, String?>, List<FeaturedLink>>())

    @Synchronized
    fun save(network: String, group: String?, featured: List<FeaturedLink>) {
        // A save for any key emits the whole map, so observers of other keys receive their
        // unchanged list again.
        links.value = links.value + ((network to group) to featured)
    }

    /** Emits once the links are stored, and on each change. */
    fun observe(network: String, group: String?): Flow<List<FeaturedLink>> = links.map { it[network to group] }.filterNotNull()
}
