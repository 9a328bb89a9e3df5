package com.vallelix.viewmodel.delegates.htmlbody

import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.messageactions.resultsOf
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.ObservableTransformer
import kotlinx.coroutines.flow.first
import javax.inject.Inject

/** A tap in an HTML body. */
sealed class HtmlBodyAction : Action {
    data class LinkClicked(val networkEid: String, val url: String) : HtmlBodyAction()
}

sealed class HtmlBodyResult : Result {
    /** A file is to download, and the app may not write to storage yet. */
    object RequestStoragePermission : HtmlBodyResult()
}

/** The taps in an HTML body that a view model hands on as actions, through the postAction it sets. */
interface HtmlBodyViewModelDelegate {
    fun onLinkClicked(networkEid: String, url: String)

    class Impl @Inject constructor() : HtmlBodyViewModelDelegate {
        private lateinit var postAction: (Action) -> Unit

        fun setPostAction(postAction: (Action) -> Unit) {
            this.postAction = postAction
        }

        override fun onLinkClicked(networkEid: String, url: String) = postAction(HtmlBodyAction.LinkClicked(networkEid, url))
    }
}

/** Turns a tapped link into navigation, or into a file download once the app may write to storage. */
class HtmlBodyInteractorDelegate @Inject constructor(
    private val getNavigationFromUrlAndDownloadFileUseCase: GetNavigationFromUrlAndDownloadFileUseCaseCo,
    private val downloadFileUseCase: DownloadFileUseCaseCo,
) {
    fun actionProcessor(): ObservableTransformer<in HtmlBodyAction, out Result> = resultsOf<HtmlBodyAction> { action ->
        when (action) {
            is HtmlBodyAction.LinkClicked -> open(action.url)
        }
    }

    /** Where the link goes, or null when it is a file that is now downloading. */
    suspend fun open(url: String): Result? = try {
        val target = getNavigationFromUrlAndDownloadFileUseCase.execute(url).first()
        target.data?.let { downloadFileUseCase.download(it) }
        target.navigation?.let { MessageDetailResult.Navigation(it) }
    } catch (e: SecurityException) {
        HtmlBodyResult.RequestStoragePermission
    }
}
