/*
 * Gives every message detail view model the same public calls. Each call builds one
 * MessageDetailAction and posts it into the RxViewModel stream; nothing here waits for a result.
 * Toggles map to paired options, so changeLocked with true posts LOCK and with false posts UNLOCK.
 * Most options go through applyOption, which leaves the pin end date null.
 */
package com.vallelix.viewmodel.delegates.messageactions

import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.ui.state.UiState
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Interactor
import com.vallelix.viewmodel.rx.Result
import com.vallelix.viewmodel.rx.RxViewModel
import io.reactivex.rxjava3.core.Scheduler
import java.util.Date

/** A detail screen's view model: the message actions that every kind of message has. */
abstract class MessageDetailViewModel<S : UiState>(
    interactor: Interactor<Action, Result>,
    uiScheduler: Scheduler,
    reduceScheduler: Scheduler,
) : RxViewModel<Action, Result, S>(interactor, uiScheduler, reduceScheduler) {

    fun openRecipients(networkEid: String, messageEid: String) = postAction(MessageDetailAction.OpenRecipients(messageEid))

    fun handleUrlClick(url: String) = postAction(MessageDetailAction.HandleUrlClick(url))

    fun changeLike(networkEid: String, messageEid: String, isLiked: Boolean) =
        postAction(MessageDetailAction.Like(networkEid, messageEid, isLiked))

    /**
     * Deletion goes through applyOption as well, so the interactor closes the screen once the
     * server call returns.
     */
    fun delete(networkEid: String, messageEid: String, type: MessageModel.Type) = applyOption(networkEid, messageEid, OptionType.DELETE)

    fun changeSubscribed(networkEid: String, messageEid: String, subscribed: Boolean) =
        applyOption(networkEid, messageEid, if (subscribed) OptionType.NOTIFICATIONS_ON else OptionType.NOTIFICATIONS_OFF)

    fun changeCommentable(networkEid: String, messageEid: String, commentable: Boolean) =
        applyOption(networkEid, messageEid, if (commentable) OptionType.COMMENTABLE else OptionType.NOT_COMMENTABLE)

    fun changeLocked(networkEid: String, messageEid: String, type: MessageModel.Type, locked: Boolean) =
        applyOption(networkEid, messageEid, if (locked) OptionType.LOCK else OptionType.UNLOCK)

    /**
     * Pin is the one option with an end date: chosenDate becomes until, and a null date leaves
     * until empty, as for the other options.
     */
    fun pin(networkEid: String, messageEid: String, chosenDate: Date?, type: MessageModel.Type) =
        postAction(MessageDetailAction.ApplyOption(networkEid, messageEid, OptionType.PIN, chosenDate))

    fun unpin(networkEid: String, messageEid: String) = applyOption(networkEid, messageEid, OptionType.UNPIN)

    fun openEditMessage(messageEid: String, type: MessageModel.Type) = postAction(MessageDetailAction.OpenEdit(messageEid))

    fun reportMessage(networkEid: String, messageEid: String) = applyOption(networkEid, messageEid, OptionType.REPORT_MESSAGE)

    /**
     * Reporting a user needs a user eid instead of a message eid, so it posts its own action
     * rather than going through applyOption.
     */
    fun reportUser(networkEid: String, userEid: String) = postAction(MessageDetailAction.ReportUser(networkEid, userEid))

    fun applyOption(networkEid: String, messageEid: String, option: OptionType) =
        postAction(MessageDetailAction.ApplyOption(networkEid, messageEid, option))
}
