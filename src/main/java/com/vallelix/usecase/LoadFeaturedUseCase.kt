/*
 * Fetches featured links, maps each one to a domain FeaturedLink and saves the list under the
 * network and group. It then emits once, so the collector knows the save is done.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.NetworkService
import com.vallelix.module.data.model.domain.FeaturedLink
import com.vallelix.module.data.model.domain.LinkValue
import com.vallelix.storage.repository.featured.FeaturedRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.Date
import javax.inject.Inject

/** Fetches the featured links of a network, or of one of its groups, and stores them. */
class LoadFeaturedUseCase @Inject constructor(
    private val networkService: NetworkService,
    private val featuredRepository: FeaturedRepository,
) {
    fun execute(network: String, group: String?): Flow<Unit> = flow {
        featuredRepository.save(network, group, networkService.getFeatured(network, group).map {
            // Only type "file" becomes a file value, with its modified time turned into a Date;
            // every other type is a plain URL.
            val value = if (it.type == "file") LinkValue.FileModel(it.fileEid, it.mimeType, Date(it.dateModified), it.url) else LinkValue.UrlModel(it.url)
            FeaturedLink(it.linkId, it.title, value)
        })
        emit(Unit)
    }
}
