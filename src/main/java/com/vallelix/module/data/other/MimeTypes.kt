/*
 * Reports whether a MIME type starts with "image/"; null gives false.
 */
package com.vallelix.module.data.other

fun isImageMimeType(mimeType: String?): Boolean = mimeType?.startsWith("image/") == true
