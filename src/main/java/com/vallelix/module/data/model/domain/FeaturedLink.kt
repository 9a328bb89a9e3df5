/*
 * Pairs a featured link's id and title with its target: a plain URL, or a file with its MIME type,
 * change date and address.
 */
package com.vallelix.module.data.model.domain

import java.util.Date

/** A link that a network or a group features: a web address or a file. */
data class FeaturedLink(val linkId: String, val title: String, val linkValue: LinkValue)

sealed class LinkValue {
    data class UrlModel(val url: String) : LinkValue()
    data class FileModel(val fileEid: String, val mimeType: String, val dateModified: Date, val url: String) : LinkValue()
}
