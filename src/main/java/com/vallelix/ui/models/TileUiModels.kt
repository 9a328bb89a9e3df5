/*
 * Display models of the timeline tiles for updates, app updates, comments, news, polls and events.
 * Each combines the trait interfaces that fit its kind, so a renderer can work from an interface
 * instead of each class. Each tile fixes its MessageModel type through a getter rather than a
 * constructor field. Where a tile has interactions, isLiked is read from them, so the like state
 * and the counters come from a single value.
 */
package com.vallelix.ui.models

import com.vallelix.module.data.model.domain.HasEventModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.util.FeatureToggle

data class UpdateTileUiModel(
    override val eid: String,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val body: BodyUiModel,
    override val timestamp: TimestampUiModel,
    override val authorState: AuthorState = AuthorState.ACTIVE,
    override val recipientsName: String? = null,
    val bubble: BubbleUiModel? = null,
    val interactions: InteractionsUiModel = InteractionsUiModel(),
    override val attachments: List<AttachmentUiModel> = emptyList(),
    override val translation: TranslationUiModel? = null,
    override val pin: PinUiModel? = null,
    override val isLocked: Boolean = false,
    override val hasOptions: Boolean = true,
) : HasTileHeader, Likeable, Commentable, HasOptions, HasBody, HasTimestamp, HasAttachments, Lockable,
    Translatable, Pinnable {
    /**
     * A getter, so type is not part of the constructor, equals or copy.
     */
    override val type get() = MessageModel.Type.UPDATE
    override val isLiked get() = interactions.isLiked
}

/** An update posted by an app; the author is the app. */
data class AppUpdateTileUiModel(
    override val eid: String,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val body: BodyUiModel,
    override val timestamp: TimestampUiModel,
    override val recipientsName: String? = null,
    val bubble: BubbleUiModel? = null,
    val interactions: InteractionsUiModel = InteractionsUiModel(),
    override val attachments: List<AttachmentUiModel> = emptyList(),
    override val translation: TranslationUiModel? = null,
    override val isLocked: Boolean = false,
    override val hasOptions: Boolean = true,
) : HasTileHeader, Likeable, Commentable, HasOptions, HasBody, HasTimestamp, HasAttachments, Lockable,
    Translatable {
    /**
     * Always ACTIVE, unlike an update, whose author can be anonymized; an app update also cannot
     * be pinned.
     */
    override val authorState get() = AuthorState.ACTIVE
    override val type get() = MessageModel.Type.APP_UPDATE
    override val isLiked get() = interactions.isLiked
}

/**
 * A comment is not Commentable and sets no type, so it keeps the null from Message. isLiked is its
 * own field because a comment has no InteractionsUiModel. CommentsListFragment leaves likersText
 * null when there are no likes.
 */
data class CommentUiModel(
    override val eid: String,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val body: BodyUiModel,
    override val timestamp: TimestampUiModel,
    override val authorState: AuthorState = AuthorState.ACTIVE,
    override val isLiked: Boolean = false,
    val likersText: CharSequence? = null,
    override val attachments: List<AttachmentUiModel> = emptyList(),
    override val translation: TranslationUiModel? = null,
    val isDeleted: Boolean = false,
    override val isLocked: Boolean = false,
    val isPostingFailed: Boolean = false,
    override val hasOptions: Boolean = true,
) : Message, HasAuthor, Likeable, HasOptions, HasBody, HasTimestamp, HasAttachments, Lockable, Translatable

/** Whether the signed-in user must confirm having read a news item. */
enum class AckStatus { NONE, REQUIRED, ACKNOWLEDGED }

/**
 * A news tile has a title and a header image and shows its recipients as a badge instead of a tile
 * header. It carries no attachments or translation.
 */
data class NewsTileUiModel(
    override val eid: String,
    val title: CharSequence?,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val body: BodyUiModel,
    override val timestamp: TimestampUiModel,
    override val authorState: AuthorState = AuthorState.ACTIVE,
    val headerImageUrl: String? = null,
    val recipientsBadge: String? = null,
    val bubble: BubbleUiModel? = null,
    val interactions: InteractionsUiModel = InteractionsUiModel(),
    val ackStatus: AckStatus = AckStatus.NONE,
    override val pin: PinUiModel? = null,
    override val isLocked: Boolean = false,
    override val hasOptions: Boolean = true,
) : Message, HasAuthor, Likeable, Commentable, HasOptions, HasBody, HasTimestamp, Lockable, Pinnable {
    override val type get() = MessageModel.Type.NEWS
    override val isLiked get() = interactions.isLiked
}

/** An answer of a poll with its votes. */
data class AnswerUiModel(val eid: String, val text: String, val votes: Int, val isVotedByMe: Boolean)

/**
 * Shared by poll tiles and pinned polls.
 */
interface HasAnswers : Message {
    val answers: List<AnswerUiModel>
}

/**
 * Unlike the other tiles, the bubble here is a plain string rather than a BubbleUiModel.
 */
data class PollTileUiModel(
    override val eid: String,
    val title: String,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val body: BodyUiModel,
    override val timestamp: TimestampUiModel,
    override val answers: List<AnswerUiModel>,
    override val authorState: AuthorState = AuthorState.ACTIVE,
    override val recipientsName: String? = null,
    val bubbleText: String? = null,
    val interactions: InteractionsUiModel = InteractionsUiModel(),
    override val pin: PinUiModel? = null,
    override val isLocked: Boolean = false,
    override val hasOptions: Boolean = true,
) : HasTileHeader, Likeable, Commentable, HasOptions, HasBody, HasTimestamp, Lockable, Pinnable, HasAnswers {
    override val type get() = MessageModel.Type.POLL
    override val isLiked get() = interactions.isLiked
}

/** The date of an event: one day, or a range of days. */
sealed class EventDate {
    /**
     * The month and day are ready-made strings, and Multi holds its start and end as text.
     */
    data class Simple(val month: String, val day: String) : EventDate()
    data class Multi(val start: String, val end: String) : EventDate()
}

data class EventLocation(val location: String, val isEdited: Boolean = false)

data class Reminder(val canSetReminder: Boolean, val isReminderActive: Boolean)

/**
 * An event tile has no author, body or timestamp. Its header image, recipients badge and bubble
 * text are optional, and the reminder stays off unless a FeatureToggle other than Disabled is
 * given.
 */
data class EventTileUiModel(
    override val eid: String,
    val title: String,
    val eventDate: EventDate,
    val location: EventLocation,
    val status: Status,
    val reminder: FeatureToggle<Reminder> = FeatureToggle.Disabled,
    val headerImageUrl: String? = null,
    val recipientsBadge: String? = null,
    val bubbleText: String? = null,
    val interactions: InteractionsUiModel = InteractionsUiModel(),
    override val hasOptions: Boolean = true,
) : Message, Likeable, Commentable, HasOptions {
    override val type get() = MessageModel.Type.EVENT
    override val isLiked get() = interactions.isLiked

    /**
     * Cancelled and Past carry no data; only an active event holds a response, and that response
     * can be null.
     */
    sealed class Status {
        object Cancelled : Status()
        object Past : Status()
        data class Active(val eventResponse: HasEventModel.EventResponse?) : Status()
    }
}
