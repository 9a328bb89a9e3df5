/*
 * A function form of the inflater property.
 */
package com.vallelix.extensions

import android.content.Context
import android.view.LayoutInflater

fun Context.getInflater(): LayoutInflater = inflater
