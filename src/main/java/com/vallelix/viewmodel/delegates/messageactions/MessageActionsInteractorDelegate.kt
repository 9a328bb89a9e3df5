/*
 * Turns a detail screen's MessageDetailAction stream into results by calling use cases inside
 * resultsOf. Server-side changes such as a like, a translation or its removal return no result,
 * because the screen sees the changed message through its repository; only navigation,
 * confirmation texts and link handling come back. resultsOf, shared with the HTML body and poll
 * delegates, runs each action in rxMaybe. With no dispatcher given, that is Dispatchers.Default,
 * and a null return emits nothing. Because it uses flatMap, actions can overlap and their results
 * can arrive out of order.
 */
package com.vallelix.viewmodel.delegates.messageactions

import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.storage.repository.TranslationRepository
import com.vallelix.ui.navigation.CloseScreen
import com.vallelix.ui.navigation.NavigateToEdit
import com.vallelix.ui.navigation.NavigateToRecipients
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.MessageInteractionUseCase
import com.vallelix.usecase.MessageOptionsUseCase
import com.vallelix.usecase.StringProvider
import com.vallelix.usecase.TranslateMessageUseCase
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyInteractorDelegate
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.ObservableTransformer
import kotlinx.coroutines.rx3.rxMaybe
import nl.vallelix.vallelix.R
import javax.inject.Inject

/** Runs the message actions of a detail screen; the changed message comes back through its repository. */
class MessageActionsInteractorDelegate @Inject constructor(
    private val messageInteractionUseCase: MessageInteractionUseCase,
    private val messageOptionsUseCase: MessageOptionsUseCase,
    private val htmlBodyInteractorDelegate: HtmlBodyInteractorDelegate,
    private val translateMessageUseCase: TranslateMessageUseCase,
    private val translationRepository: TranslationRepository,
    private val downloadFileUseCase: DownloadFileUseCaseCo,
    private val stringProvider: StringProvider,
) {
    /**
     * The when covers the sealed action type as an expression, so a new action kind does not
     * compile until it is handled here.
     */
    fun actionProcessor(): ObservableTransformer<in MessageDetailAction, out Result> = resultsOf<MessageDetailAction> { action ->
        when (action) {
            is MessageDetailAction.Like -> {
                messageInteractionUseCase.setLiked(action.networkEid, action.messageEid, action.liked)
                null
            }
            is MessageDetailAction.ApplyOption -> {
                messageOptionsUseCase.apply(action.networkEid, action.messageEid, action.option, action.until)
                // Deleting closes the screen because the message is gone; any other option answers
                // with a confirmation text.
                if (action.option == OptionType.DELETE) MessageDetailResult.Navigation(CloseScreen) else done(action.option)
            }
            is MessageDetailAction.OpenEdit -> MessageDetailResult.Navigation(NavigateToEdit(action.messageEid))
            is MessageDetailAction.ReportUser -> {
                // Takes a user eid rather than a message eid, yet confirms with the same text as
                // an option, titled REPORT_USER.
                messageOptionsUseCase.reportUser(action.networkEid, action.userEid)
                done(OptionType.REPORT_USER)
            }
            is MessageDetailAction.OpenRecipients -> MessageDetailResult.Navigation(NavigateToRecipients(action.messageEid))
            is MessageDetailAction.HandleUrlClick -> htmlBodyInteractorDelegate.open(action.url)
            is MessageDetailAction.Translate -> {
                translateMessageUseCase.execute(action.networkEid, action.messageEid)
                null
            }
            is MessageDetailAction.RemoveTranslation -> {
                // Removes only the stored translation; no server call is made for it here.
                translationRepository.remove(action.messageEid)
                null
            }
            is MessageDetailAction.DownloadFile -> {
                downloadFileUseCase.download(action.url, action.name, action.mimeType, action.networkEid)
                // Confirms that the download was handed on, with a download text instead of an
                // option text.
                MessageDetailResult.Done(stringProvider.getString(R.string.DOWNLOAD_STARTED))
            }
        }
    }

    /**
     * OPTION_DONE is formatted with the option's own title string, so each confirmation names the
     * option that was applied.
     */
    private fun done(option: OptionType) =
        MessageDetailResult.Done(stringProvider.getString(R.string.OPTION_DONE, stringProvider.getString(option.title)))
}

/**
 * Runs each action as it comes, to at most one result; a failure becomes an Error result, so the
 * screen's stream goes on.
 */
fun <A : Any> resultsOf(process: suspend (A) -> Result?): ObservableTransformer<A, Result> =
    ObservableTransformer { actions ->
        actions.flatMap { action -> rxMaybe { process(action) }.toObservable().onErrorReturn { MessageDetailResult.Error(it) } }
    }
