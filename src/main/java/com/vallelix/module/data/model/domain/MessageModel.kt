/*
 * Models one timeline message as the server sends it; every field has a default, and news arrives
 * as the NewsModel subclass. This is an open class rather than a data class, so it compares by
 * instance: lists of messages are equal only when they hold the same objects, which decides what
 * the repositories' distinctUntilChanged lets through.
 */
package com.vallelix.module.data.model.domain

/** A message of a network's timeline, as the server shows it to the signed-in user; news is a [NewsModel]. */
open class MessageModel(
    val eid: String = "",
    val networkEid: String = "",
    val type: Type = Type.UPDATE,
    val author: Author? = null,
    val recipients: String? = null,
    val title: String? = null,
    val body: String = "",
    val createdAt: Long = 0,
    val isEdited: Boolean = false,
    val headerImageUrl: String? = null,
    val bubble: String? = null,
    val isLocked: Boolean = false,
    val likesCount: Int = 0,
    val isLiked: Boolean = false,
    val commentsCount: Int = 0,
    val pinnedBy: String? = null,
    val attachments: List<Attachment> = emptyList(),
    val answers: List<Answer> = emptyList(),
    val isEnded: Boolean = false,
    val event: Event? = null,
    /** Whether the signed-in user has options on the message. */
    val hasOptions: Boolean = false,
) {
    /** [type] is the legacy name of the type, which the options sheet carries. */
    enum class Type(val type: String) {
        UPDATE("update"), APP_UPDATE("app_update"), NEWS("news"), POLL("poll"), EVENT("event");

        companion object {
            /**
             * Looks a type up by its legacy string, so "poll" gives POLL; first throws
             * NoSuchElementException when no constant matches.
             */
            fun fromLegacy(type: String): Type = values().first { it.type == type }
        }
    }

    data class Author(val eid: String = "", val name: String = "", val avatarUrl: String? = null, val isAnonymized: Boolean = false)

    /** [type] is "image", "file", "url" or "video". */
    data class Attachment(val type: String = "", val url: String = "", val name: String = "", val mimeType: String = "")

    data class Answer(val eid: String = "", val text: String = "", val votes: Int = 0, val isVotedByMe: Boolean = false)

    /**
     * myResponse is null unless the server gives one.
     */
    data class Event(
        val start: Long = 0,
        val end: Long = 0,
        val location: String = "",
        val isLocationEdited: Boolean = false,
        val isCancelled: Boolean = false,
        val myResponse: HasEventModel.EventResponse? = null,
    )
}
