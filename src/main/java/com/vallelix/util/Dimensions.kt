package com.vallelix.util

import kotlin.math.roundToInt

/** A dimension in pixels, as a whole number of pixels. */
fun Float.roundToIntPx(): Int = roundToInt()
