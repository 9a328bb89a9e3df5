package com.vallelix.ui.view.imageView

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

/** The round picture of a user or an app. */
class AvatarImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    /** Where an image loader draws the picture. */
    val target: ImageView get() = this
}
