/*
 * Models of the pinned-messages carousel and of the compact pinned update, news and poll items it
 * holds. They reuse the tile trait interfaces, but pin is non-null here because every item in the
 * carousel is pinned. Each item also has fewer fields than its timeline tile and a borderVisible
 * flag that is off by default. tabsVisible defaults from the list size at construction, so two
 * items give true and one gives false. A copy with a new list keeps the old tabsVisible unless
 * that value is passed as well.
 */
package com.vallelix.ui.pinning

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.ui.models.AnswerUiModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.BodyUiModel
import com.vallelix.ui.models.HasAnswers
import com.vallelix.ui.models.HasAuthor
import com.vallelix.ui.models.HasBody
import com.vallelix.ui.models.HasOptions
import com.vallelix.ui.models.HasTileHeader
import com.vallelix.ui.models.HasTimestamp
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.PinUiModel
import com.vallelix.ui.models.Pinnable
import com.vallelix.ui.models.TimestampUiModel

/** The carousel of pinned messages at the top of a timeline. */
data class PinnedItemsUiModel(val pinnedMessages: List<Message>, val tabsVisible: Boolean = pinnedMessages.size > 1)

/**
 * Attachments are a plain field here, not HasAttachments, and the item can be neither liked nor
 * commented on.
 */
data class PinnedUpdateUiModel(
    override val eid: String,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val body: BodyUiModel,
    override val timestamp: TimestampUiModel,
    override val pin: PinUiModel,
    val attachments: List<AttachmentUiModel> = emptyList(),
    override val authorState: AuthorState = AuthorState.ACTIVE,
    override val recipientsName: String? = null,
    val borderVisible: Boolean = false,
) : HasTileHeader, HasBody, HasTimestamp, Pinnable {
    override val type get() = MessageModel.Type.UPDATE
}

/**
 * Has no body, only a title and an optional header image.
 */
data class PinnedNewsItemUiModel(
    override val eid: String,
    val title: CharSequence?,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val timestamp: TimestampUiModel,
    override val pin: PinUiModel,
    val headerImageUrl: String? = null,
    val recipientsBadge: String? = null,
    override val authorState: AuthorState = AuthorState.ACTIVE,
    val borderVisible: Boolean = false,
) : Message, HasAuthor, HasTimestamp, Pinnable {
    override val type get() = MessageModel.Type.NEWS
}

/**
 * Options default to off here, while a poll tile defaults them to on.
 */
data class PinnedPollUiModel(
    override val eid: String,
    val title: String,
    override val authorEid: String?,
    override val authorName: CharSequence?,
    override val authorAvatarUrl: String?,
    override val body: BodyUiModel,
    override val timestamp: TimestampUiModel,
    override val pin: PinUiModel,
    override val answers: List<AnswerUiModel>,
    override val authorState: AuthorState = AuthorState.ACTIVE,
    override val recipientsName: String? = null,
    override val hasOptions: Boolean = false,
    val borderVisible: Boolean = false,
) : HasTileHeader, HasBody, HasTimestamp, Pinnable, HasAnswers, HasOptions {
    override val type get() = MessageModel.Type.POLL
}
