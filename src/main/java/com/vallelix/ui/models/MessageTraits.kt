/*
 * Small interfaces that the tile models combine to say what a message has: an author, body,
 * timestamp, attachments, pin, translation, likes, comments and options, together with the value
 * classes these carry. Several interfaces declare eid, and a class that implements them all
 * satisfies every one with a single property.
 */
package com.vallelix.ui.models

import androidx.core.text.HtmlCompat
import com.vallelix.module.data.model.domain.MessageModel

/** A message shown on a tile: an update, app update, news, poll, event or comment. */
interface Message {
    val eid: String

    /** The kind of message; a comment has none. */
    val type: MessageModel.Type? get() = null
}

/**
 * Likeable, Commentable and HasOptions only mark what a message allows, each tied to the message
 * by its eid.
 */
interface Likeable {
    val eid: String
    val isLiked: Boolean
}

interface Commentable {
    val eid: String
}

interface HasOptions {
    val eid: String
    val hasOptions: Boolean
}

/**
 * Comments take ANONYMIZED from their author's isAnonymized flag and ACTIVE otherwise, including
 * when there is no author.
 */
enum class AuthorState { ACTIVE, ANONYMIZED }

/** Who wrote a message: what the avatar and header renderers show. */
interface HasAuthor {
    /**
     * Every field but authorState can be null, as for a comment whose author is missing.
     */
    val authorEid: String?
    val authorName: CharSequence?
    val authorAvatarUrl: String?
    val authorState: AuthorState
}

/** A tile header: the author and, after an arrow, the recipients. */
interface HasTileHeader : Message, HasAuthor {
    val recipientsName: String?
}

/** The body: HTML, cut to a few lines when truncated, with a read-more link when asked. */
data class BodyUiModel(
    val html: String,
    val isTruncated: Boolean = false,
    val isReadMoreVisible: Boolean = false,
) {
    /** The whole body as plain text. */
    val fullText: String get() = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()
}

interface HasBody {
    val body: BodyUiModel
}

/** A locked message takes no likes or comments: its footer says so instead. */
interface Lockable {
    val isLocked: Boolean
}

/** When a message was posted; null while it is not on the server yet. */
data class TimestampUiModel(
    val time: Long?,
    val isEdited: Boolean = false,
    val isEnded: Boolean = false,
)

interface HasTimestamp {
    val timestamp: TimestampUiModel
}

interface HasAttachments {
    val attachments: List<AttachmentUiModel>
}

/** Who pinned a message; null when it is not pinned. */
data class PinUiModel(val pinnerName: String)

interface Pinnable {
    /**
     * Null when the message is not pinned; the pinned carousel models narrow this to non-null.
     */
    val pin: PinUiModel?
}

data class TranslationUiModel(val title: String?, val body: String, val language: String)

interface Translatable {
    val translation: TranslationUiModel?
}

/** The label above a tile, such as "Announcement". */
data class BubbleUiModel(val text: String)

/** The footer counters and the like state. */
data class InteractionsUiModel(
    val isLiked: Boolean = false,
    val likesCount: Int = 0,
    val commentsCount: Int = 0,
    val extrasText: String? = null,
)
