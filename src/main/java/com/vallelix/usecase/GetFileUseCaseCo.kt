/*
 * A cold Flow around one suspending call: each collection fetches the file metadata again and
 * emits it once, and a failing call is thrown to the collector.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.NetworkService
import com.vallelix.module.data.model.domain.FileModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import javax.inject.Inject

/** Fetches a file of the network: its name, type and where it downloads from. */
class GetFileUseCaseCo @Inject constructor(private val networkService: NetworkService) {
    fun execute(networkEid: String, fileEid: String): Flow<FileModel> = flow { emit(networkService.getFile(networkEid, fileEid)) }
}
