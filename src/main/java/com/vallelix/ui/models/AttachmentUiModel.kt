/*
 * Display models for the attachments of a message and for featured files.
 */
package com.vallelix.ui.models

/** An attachment of a message. */
sealed class AttachmentUiModel {
    data class Image(val url: String, val previewUrl: String?, val name: String) : AttachmentUiModel()
    /**
     * A slider holds only images, never other kinds of attachment.
     */
    data class Slider(val attachments: List<Image>) : AttachmentUiModel()
    data class File(val url: String, val name: String, val mimeType: String) : AttachmentUiModel()
    data class Url(val url: String, val title: String?) : AttachmentUiModel()
    data class Video(val url: String, val hls: String?, val name: String) : AttachmentUiModel()
}

/** A featured file, with the date it was last modified. */
data class FileUiModel(val title: String, val fileEid: String, val mimeType: String, val modified: String, val url: String)
