package com.vallelix.extensions

import android.view.View

/** VISIBLE or GONE, so a hidden view leaves no gap. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
