/*
 * Shows the header image through Glide, or hides the view when there is no image.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.ImageView
import com.vallelix.api.GlideApp
import com.vallelix.extensions.setVisible
import nl.vallelix.quatra.R

/** The image above a news item or event; hidden when there is none. */
class HeaderImageRenderer(private val parentView: View, private val headerImageView: ImageView) {
    fun render(headerImageUrl: String?) {
        headerImageView.setVisible(headerImageUrl != null)
        if (headerImageUrl == null) {
            // Clearing cancels any pending load into this view, so a reused view neither shows nor
            // later receives the previous image.
            GlideApp.with(parentView).clear(headerImageView)
        } else {
            GlideApp.with(parentView).load(headerImageUrl).placeholder(R.drawable.attachment_placeholder).into(headerImageView)
        }
    }
}
