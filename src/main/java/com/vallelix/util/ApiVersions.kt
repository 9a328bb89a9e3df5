/*
 * Helpers for API version strings. The extractor trims each override and keeps only dotted digit
 * strings. The comparator orders them numerically part by part, with missing parts counting as
 * zero, so "1.2" equals "1.2.0".
 */
package com.vallelix.util

import com.vallelix.storage.repository.featuretoggle.LocalFeatureToggleModel

private val API_VERSION = Regex("\\d+(\\.\\d+)*")

/** The well-formed API versions that the local overrides ask for. */
fun LocalFeatureToggleModel.extractApiVersions(): List<String> =
    apiVersions.map { it.trim() }.filter { it.matches(API_VERSION) }

/** Orders versions such as "1.11.11" part by part, as numbers: "1.9" comes before "1.11". */
fun apiVersionsComparator(): Comparator<String> = Comparator { a, b ->
    val left = a.split('.').map { it.toInt() }
    val right = b.split('.').map { it.toInt() }
    (0 until maxOf(left.size, right.size))
        .map { (left.getOrNull(it) ?: 0).compareTo(right.getOrNull(it) ?: 0) }
        .firstOrNull { it != 0 } ?: 0
}
