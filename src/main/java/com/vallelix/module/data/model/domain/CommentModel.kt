package com.vallelix.module.data.model.domain

/** A comment on a message, as the server shows it to the signed-in user. */
data class CommentModel(
    val eid: String = "",
    val messageEid: String = "",
    val author: MessageModel.Author? = null,
    val body: String = "",
    val createdAt: Long = 0,
    val likesCount: Int = 0,
    val isLiked: Boolean = false,
)
