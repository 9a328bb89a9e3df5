/*
 * Turns the news detail screen's calls into actions and folds their results into NewsItemState.
 * Loading results come from NewsInteractor, message-option results (navigation, done, error) from
 * the MessageDetailViewModel side, and the HTML body delegate posts its own actions through this
 * view model, so its storage-permission request lands in the same reducer. A successful load maps
 * the domain news to a timeline tile and sets its acknowledgement status from the feature toggle
 * and the item's own flags.
 */
package com.vallelix.feature.news.detail

import com.vallelix.dagger.SingleThreadScheduler
import com.vallelix.dagger.UiScheduler
import com.vallelix.feature.timeline.TimelineMapper
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.module.data.model.domain.TranslationModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleModel
import com.vallelix.ui.models.AckStatus
import com.vallelix.ui.models.NewsTileUiModel
import com.vallelix.ui.models.TranslationUiModel
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.state.UiState
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyResult
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyViewModelDelegate
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailResult
import com.vallelix.viewmodel.delegates.messageactions.MessageDetailViewModel
import com.vallelix.viewmodel.rx.Action
import com.vallelix.viewmodel.rx.OneShot
import com.vallelix.viewmodel.rx.Result
import io.reactivex.rxjava3.core.Scheduler
import javax.inject.Inject

/**
 * The load carries whether a translation is wanted; acknowledging needs only the two ids.
 */
sealed class NewsItemAction : Action {
    data class LoadDataAndRead(val networkEid: String, val messageEid: String, val withTranslation: Boolean) : NewsItemAction()
    data class AcknowledgeRead(val networkEid: String, val messageEid: String) : NewsItemAction()
}

/**
 * LoadingStarted and LoadingFinished bracket a load; LoadingFailed also ends it, since the reducer
 * clears isLoading for it too.
 */
sealed class NewsItemResult : Result {
    data class LoadingSucceed(
        val news: NewsModel,
        val translation: TranslationModel?,
        val featureToggle: FeatureToggleModel,
        val userEid: String,
    ) : NewsItemResult()
    object LoadingStarted : NewsItemResult()
    object LoadingFinished : NewsItemResult()
    data class LoadingFailed(val error: Throwable) : NewsItemResult()
}

/** [news] asks to be acknowledged when its ackStatus is REQUIRED. */
data class NewsItemState(
    val isLoading: Boolean,
    val news: NewsTileUiModel?,
    val translation: TranslationUiModel?,
    val navigateTo: OneShot<NavigateTo>,
    val showSnackbar: OneShot<String>,
    val error: OneShot<Throwable>,
    val askForStoragePermission: OneShot<Unit>,
) : UiState

class NewsItemViewModel @Inject constructor(
    interactor: NewsInteractor,
    private val htmlBodyViewModelDelegate: HtmlBodyViewModelDelegate.Impl,
    @UiScheduler uiScheduler: Scheduler,
    @SingleThreadScheduler reduceScheduler: Scheduler,
) : MessageDetailViewModel<NewsItemState>(interactor, uiScheduler, reduceScheduler),
    HtmlBodyViewModelDelegate by htmlBodyViewModelDelegate {

    init {
        // The delegate's actions go through this view model's postAction, the same path as the
        // screen's own.
        htmlBodyViewModelDelegate.setPostAction(::postAction)
    }

    override fun getDefaultState() =
        NewsItemState(false, null, null, OneShot.empty(), OneShot.empty(), OneShot.empty(), OneShot.empty())

    override fun stateReducer(): (NewsItemState, Result) -> NewsItemState = { state, result ->
        when (result) {
            is NewsItemResult.LoadingStarted -> state.copy(isLoading = true)
            is NewsItemResult.LoadingFinished -> state.copy(isLoading = false)
            is NewsItemResult.LoadingFailed -> state.copy(isLoading = false, error = OneShot(result.error))
            is NewsItemResult.LoadingSucceed -> {
                val news = result.news
                // Acknowledgement applies only where the network has it on.
                val ackStatus = when {
                    // For example, with the toggle on, an item that requires acknowledgement and
                    // is not yet acknowledged gets REQUIRED, which shows the button; with the
                    // toggle off it is NONE whatever the item says.
                    !result.featureToggle.isAcknowledgeableNewsEnabled || !news.isAckRequired -> AckStatus.NONE
                    news.isAcknowledged -> AckStatus.ACKNOWLEDGED
                    else -> AckStatus.REQUIRED
                }
                // tile maps the domain model to a timeline tile and the cast takes its news form
                // so ackStatus can be set on a copy; a result without a translation sets the field
                // to null, clearing any earlier one.
                state.copy(
                    news = (TimelineMapper.tile(news) as NewsTileUiModel).copy(ackStatus = ackStatus),
                    translation = result.translation?.run { TranslationUiModel(title, body, language) },
                )
            }
            is MessageDetailResult.Navigation -> state.copy(navigateTo = OneShot(result.navigateTo))
            is MessageDetailResult.Done -> state.copy(showSnackbar = OneShot(result.message))
            is MessageDetailResult.Error -> state.copy(error = OneShot(result.error))
            is HtmlBodyResult.RequestStoragePermission -> state.copy(askForStoragePermission = OneShot(Unit))
            else -> state
        }
    }

    fun load(networkEid: String, messageEid: String, withTranslation: Boolean) =
        postAction(NewsItemAction.LoadDataAndRead(networkEid, messageEid, withTranslation))

    fun acknowledgeRead(networkEid: String, messageEid: String) = postAction(NewsItemAction.AcknowledgeRead(networkEid, messageEid))
}
