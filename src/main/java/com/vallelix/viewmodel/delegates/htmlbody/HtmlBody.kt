/*
 * Routes taps in an HTML body through a view model's action stream to results. A view model sets
 * postAction on Impl, which wraps each tap as an HtmlBodyAction; the actions go through
 * HtmlBodyInteractorDelegate.actionProcessor, built on resultsOf, so each runs as a coroutine and
 * yields at most one result. A link tap becomes a navigation, a started download or a storage
 * permission request. An image tap fetches the custom page again and opens the image viewer on all
 * of that page's images.
 */
package com.vallelix.viewmodel.delegates.htmlbody

import com.vallelix.ui.navigation.NavigateToImagesScreen
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.FetchCustomPageUseCase
import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.messageactions.resultsOf
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.ObservableTransformer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx3.awaitFirst
import javax.inject.Inject

/** A tap in an HTML body. */
sealed class HtmlBodyAction : Action {
    data class LinkClicked(val networkEid: String, val url: String) : HtmlBodyAction()

    /** An image of a custom page. */
    data class ImageClicked(val networkEid: String, val pageEid: String, val url: String) : HtmlBodyAction()
}

sealed class HtmlBodyResult : Result {
    /** A file is to download, and the app may not write to storage yet. */
    object RequestStoragePermission : HtmlBodyResult()
}

/** The taps in an HTML body that a view model hands on as actions, through the postAction it sets. */
interface HtmlBodyViewModelDelegate {
    fun onLinkClicked(networkEid: String, url: String)

    fun onImageClicked(networkEid: String, pageEid: String, url: String)

    class Impl @Inject constructor() : HtmlBodyViewModelDelegate {
        // Must be set through setPostAction before any tap arrives; a tap before that throws
        // UninitializedPropertyAccessException.
        private lateinit var postAction: (Action) -> Unit

        fun setPostAction(postAction: (Action) -> Unit) {
            this.postAction = postAction
        }

        override fun onLinkClicked(networkEid: String, url: String) = postAction(HtmlBodyAction.LinkClicked(networkEid, url))

        override fun onImageClicked(networkEid: String, pageEid: String, url: String) =
            postAction(HtmlBodyAction.ImageClicked(networkEid, pageEid, url))
    }
}

/** Turns a tapped link into navigation, or into a file download once the app may write to storage. */
class HtmlBodyInteractorDelegate @Inject constructor(
    private val getNavigationFromUrlAndDownloadFileUseCase: GetNavigationFromUrlAndDownloadFileUseCaseCo,
    private val downloadFileUseCase: DownloadFileUseCaseCo,
    private val fetchCustomPageUseCase: FetchCustomPageUseCase,
) {
    fun actionProcessor(): ObservableTransformer<in HtmlBodyAction, out Result> = resultsOf<HtmlBodyAction> { action ->
        when (action) {
            is HtmlBodyAction.LinkClicked -> open(action.url)
            is HtmlBodyAction.ImageClicked -> {
                // The page's images in their order, named by their files.
                val body = fetchCustomPageUseCase.execute(action.networkEid, action.pageEid).awaitFirst().body
                val urls = Regex("<img[^>]*?src=\"([^\"]*)\"").findAll(body).map { it.groupValues[1] }.toList()
                MessageDetailResult.Navigation(NavigateToImagesScreen(urls.indexOf(action.url), urls, urls.map { it.substringAfterLast('/') }))
            }
        }
    }

    /** Where the link goes, or null when it is a file that is now downloading. */
    suspend fun open(url: String): Result? = try {
        // Only the first value of the flow is used. A target can carry both a file and a
        // navigation, and then both are acted on. A SecurityException from either use case becomes
        // the permission request; any other failure reaches resultsOf and becomes an Error result.
        val target = getNavigationFromUrlAndDownloadFileUseCase.execute(url).first()
        target.data?.let { downloadFileUseCase.download(it) }
        target.navigation?.let { MessageDetailResult.Navigation(it) }
    } catch (e: SecurityException) {
        HtmlBodyResult.RequestStoragePermission
    }
}
