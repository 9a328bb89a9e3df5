/*
 * An image view whose tint is set through ImageViewCompat, so it also works on older platform
 * versions; setTintColor wraps one colour in a ColorStateList, so every view state draws the same
 * colour.
 */
package com.vallelix.ui.view.customView

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat

/** An icon drawn in one colour. */
class TintedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    fun setTintColor(@ColorInt color: Int) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
    }
}
