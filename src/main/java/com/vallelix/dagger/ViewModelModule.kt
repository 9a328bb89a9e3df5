/*
 * Lets screens get their view models from Dagger. Each view model class is bound into a map under
 * its class, and ViewModelFactory looks the requested class up in that map. The ViewModelProvider
 * that calls the factory keeps the created instance for its owner, so the map's provider runs only
 * when no instance exists yet.
 */
package com.vallelix.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.vallelix.feature.moremenu.MoreMenuViewModel
import com.vallelix.feature.news.detail.NewsItemViewModel
import com.vallelix.feature.poll.PollDetailViewModel
import com.vallelix.feature.search.SearchViewModel
import com.vallelix.feature.timeline.TimelineViewModel
import com.vallelix.ui.activities.custompage.CustomPageViewModel
import com.vallelix.viewmodel.tasks.TaskDetailViewModel
import com.vallelix.viewmodel.update.UpdateDetailViewModel
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.multibindings.IntoMap
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import javax.inject.Inject
import javax.inject.Provider
import kotlin.reflect.KClass

/**
 * The annotation's class value becomes the map key, so exactly one binding may use each class.
 */
@MapKey
@Target(AnnotationTarget.FUNCTION)
annotation class ViewModelKey(val value: KClass<out ViewModel>)

/** Creates each view model that the map names, with its injected dependencies. */
class ViewModelFactory @Inject constructor(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {
    /**
     * The lookup uses the exact requested class, not a supertype. An unbound class throws
     * IllegalArgumentException. The cast is checked only by the key: each key is bound to a view
     * model of that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        (creators[modelClass] ?: throw IllegalArgumentException("Unknown view model $modelClass")).get() as T
}

@Module
abstract class ViewModelModule {
    /**
     * Screens inject ViewModelProvider.Factory, and this binding makes it the map-backed factory.
     */
    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    @Binds
    @IntoMap
    @ViewModelKey(PollDetailViewModel::class)
    abstract fun pollDetailViewModel(viewModel: PollDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(UpdateDetailViewModel::class)
    abstract fun updateDetailViewModel(viewModel: UpdateDetailViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(NewsItemViewModel::class)
    abstract fun newsItemViewModel(viewModel: NewsItemViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CustomPageViewModel::class)
    abstract fun customPageViewModel(viewModel: CustomPageViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SearchViewModel::class)
    abstract fun searchViewModel(viewModel: SearchViewModel): ViewModel

    /**
     * The opt-in markers are repeated because the bound classes carry them.
     */
    @FlowPreview
    @ExperimentalCoroutinesApi
    @Binds
    @IntoMap
    @ViewModelKey(TimelineViewModel::class)
    abstract fun timelineViewModel(viewModel: TimelineViewModel): ViewModel

    @FlowPreview
    @ExperimentalCoroutinesApi
    @Binds
    @IntoMap
    @ViewModelKey(MoreMenuViewModel::class)
    abstract fun moreMenuViewModel(viewModel: MoreMenuViewModel): ViewModel

    @FlowPreview
    @ExperimentalCoroutinesApi
    @Binds
    @IntoMap
    @ViewModelKey(TaskDetailViewModel::class)
    abstract fun taskDetailViewModel(viewModel: TaskDetailViewModel): ViewModel
}
