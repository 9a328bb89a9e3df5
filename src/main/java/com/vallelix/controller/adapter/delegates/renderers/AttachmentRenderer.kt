/*
 * Rebuilds the attachment views from scratch on every render, with one view per attachment, chosen
 * by its type. Images load through Glide with a placeholder, and slider images keep their index
 * for the slider listener.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vallelix.api.GlideApp
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.HasAttachments
import nl.vallelix.quatra.R

/**
 * Shows a message's attachments in the embed layout, one view each: an image, a slider (its
 * images in a row with their count), or a line for a file, a link or a video. A tap reports the
 * attachment; a tap on a slider's image reports the slider and the image's index.
 */
class AttachmentRenderer(
    private val containerLayout: ViewGroup,
    private val attachmentLayout: ViewGroup,
    private val attachmentClickListener: (AttachmentUiModel) -> Unit,
    private val sliderAttachmentClickListener: (AttachmentUiModel.Slider, Int) -> Unit,
) {
    fun render(item: HasAttachments) {
        // Old views are removed first, so a reused layout does not pile up attachments from
        // earlier renders.
        attachmentLayout.removeAllViews()
        item.attachments.forEach { attachmentLayout.addView(viewFor(it)) }
        attachmentLayout.setVisible(item.attachments.isNotEmpty())
    }

    /**
     * The when is an expression without else, so it must cover every attachment type; a new type
     * needs its own branch here.
     */
    private fun viewFor(attachment: AttachmentUiModel): View = when (attachment) {
        is AttachmentUiModel.Image -> image(attachment.previewUrl ?: attachment.url) { attachmentClickListener(attachment) }
        is AttachmentUiModel.Slider -> LinearLayout(containerLayout.context).apply {
            attachment.attachments.forEachIndexed { index, image ->
                addView(image(image.previewUrl ?: image.url) { sliderAttachmentClickListener(attachment, index) })
            }
            // The count line does nothing on tap.
            addView(line(resources.getString(R.string.SLIDER_COUNT, attachment.attachments.size)) {})
        }
        is AttachmentUiModel.File -> line(attachment.name) { attachmentClickListener(attachment) }
        is AttachmentUiModel.Url -> line(attachment.title ?: attachment.url) { attachmentClickListener(attachment) }
        is AttachmentUiModel.Video -> line("\u25B6 " + attachment.name) { attachmentClickListener(attachment) }
    }

    /**
     * Makes a square image of attachment_image_size, cropped to fill. Callers pass the preview URL
     * when there is one, else the full URL.
     */
    private fun image(url: String, onClick: () -> Unit) = ImageView(containerLayout.context).apply {
        val size = resources.getDimensionPixelSize(R.dimen.attachment_image_size)
        layoutParams = LinearLayout.LayoutParams(size, size)
        scaleType = ImageView.ScaleType.CENTER_CROP
        setOnClickListener { onClick() }
        // Passing the view to Glide ties the load to that view.
        GlideApp.with(this).load(url).placeholder(R.drawable.attachment_placeholder).into(this)
    }

    private fun line(text: String, onClick: () -> Unit) = TextView(containerLayout.context).apply {
        this.text = text
        setOnClickListener { onClick() }
    }
}
