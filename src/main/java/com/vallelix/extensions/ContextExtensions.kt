/*
 * Short forms for getting a LayoutInflater and for resolving a color resource on every API level.
 */
package com.vallelix.extensions

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

val Context.inflater: LayoutInflater
    get() = LayoutInflater.from(this)

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)
