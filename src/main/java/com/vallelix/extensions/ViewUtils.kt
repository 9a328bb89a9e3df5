/*
 * Holds view helpers as JVM statics for callers in other languages. It covers inflation without
 * attaching, visibility that collapses, checked state set without callbacks, and check mark
 * tinting.
 */
package com.vallelix.extensions

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.core.widget.CompoundButtonCompat

/** The view helpers for callers that use them as statics; the extensions hand on to these. */
object ViewUtils {
    /** Inflates a row for [parent] without attaching it: RecyclerView attaches rows itself. */
    @JvmStatic
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View = parent.context.inflater.inflate(layout, parent, false)

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // GONE takes no space in layout, unlike INVISIBLE.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Sets the state without telling any listener, then hands user toggles to [listener]. */
    @JvmStatic
    fun setCheckedSilently(button: CompoundButton, checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
        // The listener is removed before the state is set, so setting isChecked fires no callback.
        // The given listener then replaces whatever listener was there before.
        button.setOnCheckedChangeListener(null)
        button.isChecked = checked
        button.setOnCheckedChangeListener(listener)
    }

    /** Tints the check mark of [button]. */
    @JvmStatic
    fun setDrawableColorFilter(button: CompoundButton, @ColorInt color: Int) {
        // A single-color state list gives the mark the same tint in every state.
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color))
    }
}
