/*
 * Resolves string resources, with format arguments, through the injected context, so that
 * context's locale and configuration decide the text.
 */
package com.vallelix.usecase

import android.content.Context
import androidx.annotation.StringRes
import javax.inject.Inject

/** Strings from the app's resources, for classes that hold no context. */
class StringProvider @Inject constructor(private val context: Context) {
    fun getString(@StringRes id: Int, vararg args: Any): String = context.getString(id, *args)
}
