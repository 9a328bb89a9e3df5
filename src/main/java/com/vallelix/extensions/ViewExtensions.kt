/*
 * Extension forms of the ViewUtils helpers, so Kotlin callers and static callers share one
 * implementation.
 */
package com.vallelix.extensions

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes

/** VISIBLE or GONE, so a hidden view leaves no gap. */
fun View.setVisible(visible: Boolean) = ViewUtils.setVisible(this, visible)

/**
 * The row is inflated for this group and is not attached to it.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int): View = ViewUtils.inflate(this, layout)

/**
 * The listener is attached again after the state is set.
 */
fun CompoundButton.setCheckedSilently(checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) =
    ViewUtils.setCheckedSilently(this, checked, listener)

fun CompoundButton.setDrawableColorFilter(@ColorInt color: Int) = ViewUtils.setDrawableColorFilter(this, color)
