package com.vallelix.module.data.model.domain

/** A file of the network; [fileUrl] is where it downloads from. */
data class FileModel(val eid: String = "", val name: String = "", val mimeType: String = "", val fileUrl: String? = null)

/** What the download manager needs to fetch a file. */
data class FileDownload(val url: String, val name: String, val mimeType: String)
