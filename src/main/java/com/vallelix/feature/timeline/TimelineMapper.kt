/*
 * Builds the timeline's item list from domain messages: a PinnedItemsUiModel carousel when any
 * message is pinned, followed by one tile model per message, pinned ones included. Small extension
 * helpers build the shared pieces that each tile and pinned card take: body, timestamp,
 * interactions, pin, answers and attachments. The current time is a parameter, so event status is
 * computed against a clock the caller can fix. tile maps a single message the same way as the list
 * does.
 */
package com.vallelix.feature.timeline

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.MessageModel.Type
import com.vallelix.ui.models.AnswerUiModel
import com.vallelix.ui.models.AppUpdateTileUiModel
import com.vallelix.ui.models.AttachmentUiModel
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.BodyUiModel
import com.vallelix.ui.models.BubbleUiModel
import com.vallelix.ui.models.EventDate
import com.vallelix.ui.models.EventLocation
import com.vallelix.ui.models.EventTileUiModel
import com.vallelix.ui.models.InteractionsUiModel
import com.vallelix.ui.models.Message
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.models.PinUiModel
import com.vallelix.ui.models.PollTileUiModel
import com.vallelix.ui.models.TimestampUiModel
import com.vallelix.ui.models.UpdateTileUiModel
import com.vallelix.ui.pinning.PinnedItemsUiModel
import com.vallelix.ui.pinning.PinnedNewsItemUiModel
import com.vallelix.ui.pinning.PinnedPollUiModel
import com.vallelix.ui.pinning.PinnedUpdateUiModel
import java.text.SimpleDateFormat
import java.util.Locale

/** Turns a network's messages into the timeline's items: the pinned carousel first, then a tile each. */
object TimelineMapper {
    /**
     * Bodies longer than this many characters are marked truncated with read more shown; a body of
     * exactly 300 is not.
     */
    private const val TRUNCATE_FROM = 300

    fun map(messages: List<MessageModel>, now: Long = System.currentTimeMillis()): List<Any> {
        val pinned = messages.mapNotNull { it.toPinned() }
        // Five messages with two pinned yield one carousel followed by five tiles, six items; with
        // none pinned the null carousel is dropped and only the five tiles remain.
        return listOfNotNull(pinned.takeIf { it.isNotEmpty() }?.let { PinnedItemsUiModel(it) }) + messages.map { it.toTile(now) }
    }

    /** The tile of one message, as a detail screen shows it too. */
    fun tile(message: MessageModel, now: Long = System.currentTimeMillis()): Any = message.toTile(now)

    /**
     * The when has no else branch, so every Type value needs a tile here.
     */
    private fun MessageModel.toTile(now: Long): Any = when (type) {
        Type.UPDATE -> UpdateTileUiModel(
            eid, author?.eid, author?.name, author?.avatarUrl, body(), timestamp(), authorState(), recipients,
            bubble?.let { BubbleUiModel(it) }, interactions(), attachments(), pin = pin(), isLocked = isLocked, hasOptions = hasOptions,
        )
        // Unlike updates, app updates get no author state and no pin.
        Type.APP_UPDATE -> AppUpdateTileUiModel(
            eid, author?.eid, author?.name, author?.avatarUrl, body(), timestamp(), recipients,
            bubble?.let { BubbleUiModel(it) }, interactions(), attachments(), isLocked = isLocked, hasOptions = hasOptions,
        )
        Type.NEWS -> NewsTileUiModel(
            eid, title, author?.eid, author?.name, author?.avatarUrl, body(), timestamp(), authorState(), headerImageUrl,
            recipients, bubble?.let { BubbleUiModel(it) }, interactions(), pin = pin(), isLocked = isLocked, hasOptions = hasOptions,
        )
        Type.POLL -> PollTileUiModel(
            eid, title.orEmpty(), author?.eid, author?.name, author?.avatarUrl, body(), timestamp(), answers(), authorState(),
            recipients, bubble, interactions(), pin(), isLocked, hasOptions,
        )
        Type.EVENT -> {
            // A missing event falls back to a default Event, so the tile still builds.
            val event = event ?: MessageModel.Event()
            EventTileUiModel(
                eid, title.orEmpty(), eventDate(event), EventLocation(event.location, event.isLocationEdited),
                when {
                    // Cancelled wins over past; an event whose end is before now is past, and one
                    // ending exactly at now still counts as active with the user's response.
                    event.isCancelled -> EventTileUiModel.Status.Cancelled
                    event.end < now -> EventTileUiModel.Status.Past
                    else -> EventTileUiModel.Status.Active(event.myResponse)
                },
                headerImageUrl = headerImageUrl, recipientsBadge = recipients, bubbleText = bubble, interactions = interactions(),
                hasOptions = hasOptions,
            )
        }
    }

    private fun MessageModel.toPinned(): Message? {
        val pin = pin() ?: return null
        // Only updates, news and polls get a pinned card; a pinned app update or event still gets
        // its tile but no card.
        return when (type) {
            Type.UPDATE -> PinnedUpdateUiModel(eid, author?.eid, author?.name, author?.avatarUrl, body(), timestamp(), pin,
                attachments(), authorState(), recipients)
            Type.NEWS -> PinnedNewsItemUiModel(eid, title, author?.eid, author?.name, author?.avatarUrl, timestamp(), pin,
                headerImageUrl, recipients, authorState())
            Type.POLL -> PinnedPollUiModel(eid, title.orEmpty(), author?.eid, author?.name, author?.avatarUrl, body(), timestamp(),
                pin, answers(), authorState(), recipients)
            else -> null
        }
    }

    private fun MessageModel.authorState() = if (author?.isAnonymized == true) AuthorState.ANONYMIZED else AuthorState.ACTIVE

    private fun MessageModel.body() = (body.length > TRUNCATE_FROM).let { BodyUiModel(body, isTruncated = it, isReadMoreVisible = it) }

    private fun MessageModel.timestamp() = TimestampUiModel(createdAt, isEdited, isEnded)

    private fun MessageModel.interactions() = InteractionsUiModel(isLiked, likesCount, commentsCount)

    private fun MessageModel.pin() = pinnedBy?.let { PinUiModel(it) }

    private fun MessageModel.answers() = answers.map { AnswerUiModel(it.eid, it.text, it.votes, it.isVotedByMe) }

    /** Images come as one image, or as a slider when there are several; the rest one each. */
    private fun MessageModel.attachments(): List<AttachmentUiModel> {
        val images = attachments.filter { it.type == "image" }.map { AttachmentUiModel.Image(it.url, it.url, it.name) }
        // Types other than file, url and video are dropped here, images included because they are
        // handled above; a url with an empty name gets a null name.
        val others = attachments.mapNotNull {
            when (it.type) {
                "file" -> AttachmentUiModel.File(it.url, it.name, it.mimeType)
                "url" -> AttachmentUiModel.Url(it.url, it.name.ifEmpty { null })
                "video" -> AttachmentUiModel.Video(it.url, null, it.name)
                else -> null
            }
        }
        // Three images and a file give a slider of the three images followed by the file; one
        // image and a link give the image followed by the link.
        return (if (images.size > 1) listOf(AttachmentUiModel.Slider(images)) else images) + others
    }

    private fun eventDate(event: MessageModel.Event): EventDate {
        val month = SimpleDateFormat("MMM", Locale.getDefault())
        val day = SimpleDateFormat("d", Locale.getDefault())
        val dayMonth = SimpleDateFormat("d MMM", Locale.getDefault())
        // A start and end that format to the same day and month show one month and day; otherwise
        // both ends show as upper-cased day and month.
        return if (dayMonth.format(event.start) == dayMonth.format(event.end)) {
            EventDate.Simple(month.format(event.start).uppercase(), day.format(event.start))
        } else {
            EventDate.Multi(dayMonth.format(event.start).uppercase(), dayMonth.format(event.end).uppercase())
        }
    }
}
