package com.vallelix.storage.repository.featuretoggle

/**
 * The overrides a development build keeps on the device: two local flags and the API versions
 * to ask the server for.
 */
data class LocalFeatureToggleModel(
    val postableOptionsEndpoint: Boolean = false,
    val customPageLinkNavigation: Boolean = false,
    val apiVersions: List<String> = emptyList(),
)
