/*
 * Hands out Glide request managers for a view or a context, so each load is tied to that view's or
 * context's lifecycle.
 */
package com.vallelix.api

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The app's entry to Glide, as Glide's annotation processor would generate it. */
object GlideApp {
    fun with(view: View): RequestManager = Glide.with(view)

    fun with(context: Context): RequestManager = Glide.with(context)
}
