/*
 * Disabled is one shared object, and as FeatureToggle<Nothing> it fits any toggle type.
 */
package com.vallelix.util

/** A feature that the network may switch off; when on, it carries its value. */
sealed class FeatureToggle<out T> {
    data class Enabled<out T>(val value: T) : FeatureToggle<T>()
    object Disabled : FeatureToggle<Nothing>()
}
