/*
 * Declares the actions a message detail screen posts and the results
 * MessageActionsInteractorDelegate answers with. Each action carries the eids its use case needs,
 * and a view model's reducer folds the results into its state.
 */
package com.vallelix.viewmodel.delegates.messageactions

import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Result
import java.util.Date

/** What a detail screen does to its message, whatever the kind of message. */
sealed class MessageDetailAction : Action {
    data class Like(val networkEid: String, val messageEid: String, val liked: Boolean) : MessageDetailAction()

    /** One of the options that the server gives the signed-in user on the message; [until] ends a pin. */
    data class ApplyOption(val networkEid: String, val messageEid: String, val option: OptionType, val until: Date? = null) :
        MessageDetailAction()
    data class OpenEdit(val messageEid: String) : MessageDetailAction()
    data class ReportUser(val networkEid: String, val userEid: String) : MessageDetailAction()
    data class OpenRecipients(val messageEid: String) : MessageDetailAction()
    /**
     * Any url tapped in a message body; the delegate decides whether it navigates, downloads or
     * asks for storage permission.
     */
    data class HandleUrlClick(val url: String) : MessageDetailAction()
    data class Translate(val networkEid: String, val messageEid: String) : MessageDetailAction()
    data class RemoveTranslation(val messageEid: String) : MessageDetailAction()
    data class DownloadFile(val networkEid: String, val url: String, val name: String, val mimeType: String) : MessageDetailAction()
}

sealed class MessageDetailResult : Result {
    /**
     * Done is also the answer for a started download, with a download text instead of an option
     * text.
     */
    data class Navigation(val navigateTo: NavigateTo) : MessageDetailResult()

    /** An option was applied; [message] says so. */
    data class Done(val message: String) : MessageDetailResult()
    /**
     * Carries any exception thrown while an action ran; resultsOf turns failures into this result
     * instead of ending the stream.
     */
    data class Error(val error: Throwable) : MessageDetailResult()
}

/** Why the app cannot show a user. */
sealed class ReasonNavigateFailed {
    object UserAnonymized : ReasonNavigateFailed()
    object UserNotFound : ReasonNavigateFailed()
}
