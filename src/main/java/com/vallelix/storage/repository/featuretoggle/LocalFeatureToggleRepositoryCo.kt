/*
 * Adapts the local toggle repository's Rx stream to a Flow; each collector subscribes separately
 * through asFlow.
 */
package com.vallelix.storage.repository.featuretoggle

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx3.asFlow

/** The Flow side of the local toggle store that [LocalFeatureToggleRepository] keeps. */
class LocalFeatureToggleRepositoryCo(
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
) {
    fun observe(): Flow<LocalFeatureToggleModel> = localFeatureToggleRepository.observe().asFlow()
}
