/*
 * A top-level form of ViewUtils.inflate for callers that have no receiver.
 */
package com.vallelix.extensions

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View = ViewUtils.inflate(parent, layout)
