/*
 * Provides app-wide bindings: the Context, three qualified RxJava schedulers, the Gson used for
 * network parsing and the Environment built from resources and preferences. It also provides the
 * feature toggle repositories in Rx and coroutine forms, several interactors, a menu use case and
 * one view model added to the view model map. The singletons are created once per component, so
 * the Environment and the toggle stores hold their first values for the life of the process. The
 * providers without a scope build a new object for each injection.
 */
package com.vallelix.dagger

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.vallelix.Environment
import com.vallelix.api.webservice.MenuService
import com.vallelix.feature.moremenu.MoreMenuInteractor
import com.vallelix.feature.news.detail.NewsInteractor
import com.vallelix.feature.poll.PollInteractor
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.NewsModel
import com.vallelix.service.MembershipsService
import com.vallelix.storage.DBHandler
import com.vallelix.storage.IDBHandler
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.featuretoggle.LocalFeatureToggleRepository
import com.vallelix.storage.repository.featuretoggle.LocalFeatureToggleRepositoryCo
import com.vallelix.storage.repository.featured.FeaturedRepository
import com.vallelix.storage.repository.menu.MenuRepositoryCo
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.storage.repository.poll.PollRepository
import com.vallelix.storage.repository.task.TaskRepository
import com.vallelix.usecase.AcknowledgeNewsReadUseCase
import com.vallelix.usecase.CheckPermissionsUseCaseCo
import com.vallelix.usecase.DeleteTaskUseCase
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.FetchAndStoreMenuUseCaseCo
import com.vallelix.usecase.FetchAndStoreMenuUseCaseCo_Factory
import com.vallelix.usecase.FetchAndStoreTaskUseCase
import com.vallelix.usecase.GetFileUseCaseCo
import com.vallelix.usecase.GetNavigationFromUrlAndDownloadFileUseCaseCo
import com.vallelix.usecase.ListenForTaskUpdatesUseCase
import com.vallelix.usecase.LoadFeaturedUseCase
import com.vallelix.usecase.LoadMessageUseCase
import com.vallelix.usecase.LoadMessageWithTranslationUseCase
import com.vallelix.usecase.MarkMessageReadUseCaseRx
import com.vallelix.usecase.ParseUrlForNavigationUseCase
import com.vallelix.usecase.UpdateTaskStatusUseCase
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.delegates.htmlbody.HtmlBodyInteractorDelegate
import com.vallelix.viewmodel.featured.FeaturedInteractorCo
import com.vallelix.viewmodel.featured.FeaturedViewModelCo
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.poll.PollInteractorDelegate
import com.vallelix.viewmodel.tasks.TaskDetailInteractor
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import nl.vallelix.vallelix.R
import javax.inject.Provider
import javax.inject.Singleton

@Module
class AppModule {
    /**
     * The Application serves as the Context, so singletons that keep it do not keep an activity
     * alive.
     */
    @Provides
    fun context(app: Application): Context = app

    /**
     * The qualifier annotations tell apart three bindings of the same Scheduler type. An injection
     * point must name one of them.
     */
    @Provides
    @IoScheduler
    fun ioScheduler(): Scheduler = Schedulers.io()

    @Provides
    @UiScheduler
    fun uiScheduler(): Scheduler = AndroidSchedulers.mainThread()

    /**
     * Schedulers.single() is one shared thread, so work placed on it runs one task at a time in
     * order of submission.
     */
    @Provides
    @SingleThreadScheduler
    fun singleThreadScheduler(): Scheduler = Schedulers.single()

    /**
     * Any MessageModel in a parsed body goes through NewsModel.DESERIALIZER. Retrofit and the
     * local toggle repository share this one instance.
     */
    @Provides
    @Singleton
    fun gson(): Gson = GsonBuilder().registerTypeAdapter(MessageModel::class.java, NewsModel.DESERIALIZER).create()

    /**
     * The base URL is read once for the process, because this is a singleton. A value written
     * under API_BASE_URL takes effect at the next start. When the preference is absent, the
     * api_base_url string resource is used.
     */
    @Provides
    @Singleton
    fun environment(context: Context): Environment = Environment(
        context.resources.getBoolean(R.bool.development_build),
        // A setting on the device (the start and the tests point it at their server) or the build's own.
        context.getSharedPreferences(ENVIRONMENT_PREFS, Context.MODE_PRIVATE).getString(API_BASE_URL, null)
            ?: context.getString(R.string.api_base_url)
    )

    /**
     * The local store is a singleton, so the Rx and coroutine repositories built on it read and
     * write the same toggles.
     */
    @Provides
    @Singleton
    fun localFeatureToggleRepository(
        context: Context,
        gson: Gson,
        environment: Environment,
        @IoScheduler scheduler: Scheduler
    ) = LocalFeatureToggleRepository(context, gson, environment, scheduler)

    /**
     * The coroutine form wraps the same local instance, not a second store.
     */
    @Provides
    @Singleton
    fun localFeatureToggleRepositoryCo(local: LocalFeatureToggleRepository) =
        LocalFeatureToggleRepositoryCo(local)

    /**
     * The Rx repository runs its work on the IO scheduler.
     */
    @Provides
    @Singleton
    fun featureToggleRepository(local: LocalFeatureToggleRepository, @IoScheduler scheduler: Scheduler) =
        FeatureToggleRepository(local, scheduler)

    /**
     * Both toggle repositories rest on the one local store, so they cannot disagree.
     */
    @Provides
    @Singleton
    fun featureToggleRepositoryCo(local: LocalFeatureToggleRepositoryCo) = FeatureToggleRepositoryCo(local)

    /**
     * The interactors have no scope: each screen that injects one gets a new instance. The
     * arguments are passed positionally, so their order must match the constructor's.
     */
    @Provides
    fun pollInteractor(
        pollRepository: PollRepository,
        loadMessageUseCase: LoadMessageUseCase,
        markMessageReadUseCase: MarkMessageReadUseCaseRx,
        @IoScheduler ioScheduler: Scheduler,
        messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
        pollInteractorDelegate: PollInteractorDelegate,
        userRepository: UserRepository
    ) = PollInteractor(pollRepository, loadMessageUseCase, markMessageReadUseCase, ioScheduler,
        messageActionsInteractorDelegate, pollInteractorDelegate, userRepository)

    /**
     * The injected FeatureToggleRepository is the Rx form.
     */
    @Provides
    fun newsInteractor(
        messageRepository: MessageRepository,
        loadMessageTranslationUseCase: LoadMessageWithTranslationUseCase,
        loadMessageUseCase: LoadMessageUseCase,
        markMessageReadUseCase: MarkMessageReadUseCaseRx,
        @IoScheduler ioScheduler: Scheduler,
        messageActionsInteractorDelegate: MessageActionsInteractorDelegate,
        htmlBodyInteractorDelegate: HtmlBodyInteractorDelegate,
        featureToggleRepository: FeatureToggleRepository,
        acknowledgeNewsReadUseCase: AcknowledgeNewsReadUseCase,
        userRepository: UserRepository,
    ) = NewsInteractor(messageRepository, loadMessageTranslationUseCase, loadMessageUseCase, markMessageReadUseCase, ioScheduler,
        messageActionsInteractorDelegate, htmlBodyInteractorDelegate, featureToggleRepository, acknowledgeNewsReadUseCase, userRepository)

    /**
     * This interactor mixes Rx use cases with coroutine ones, such as the toggle, permission and
     * download cases.
     */
    @Provides
    fun taskDetailInteractor(
        tasksRepository: TaskRepository,
        fetchAndStoreTaskUseCase: FetchAndStoreTaskUseCase,
        listenForTaskUpdatesUseCase: ListenForTaskUpdatesUseCase,
        storageUtils: SharedStorageUtils,
        updateTaskStatusUseCase: UpdateTaskStatusUseCase,
        deleteTaskUseCase: DeleteTaskUseCase,
        userRepository: UserRepository,
        checkPermissionsUseCase: CheckPermissionsUseCaseCo,
        downloadFileUseCase: DownloadFileUseCaseCo,
        featureToggleRepository: FeatureToggleRepositoryCo,
        getNavigationFromUrlAndDownloadFileUseCase: GetNavigationFromUrlAndDownloadFileUseCaseCo,
    ) = TaskDetailInteractor(tasksRepository, fetchAndStoreTaskUseCase, listenForTaskUpdatesUseCase, storageUtils, updateTaskStatusUseCase,
        deleteTaskUseCase, userRepository, checkPermissionsUseCase, downloadFileUseCase, featureToggleRepository,
        getNavigationFromUrlAndDownloadFileUseCase)

    /**
     * Code that asks for the IDBHandler interface receives the DBHandler that Dagger builds
     * through its own constructor.
     */
    @Provides
    fun dbHandler(dbHandler: DBHandler): IDBHandler = dbHandler

    /** The use case has no injected constructor: its checked-in factory provides it. */
    @Provides
    fun fetchAndStoreMenuUseCase(
        menuService: Provider<MenuService>,
        menuRepository: Provider<MenuRepositoryCo>,
        featureToggleRepository: Provider<FeatureToggleRepositoryCo>,
        parseUrlForNavigationUseCase: Provider<ParseUrlForNavigationUseCase>,
        requestDelayer: Provider<FetchAndStoreMenuUseCaseCo.RequestDelayer>,
    ): FetchAndStoreMenuUseCaseCo =
        FetchAndStoreMenuUseCaseCo_Factory.create(menuService, menuRepository, featureToggleRepository, parseUrlForNavigationUseCase, requestDelayer).get()

    /**
     * The menu use case comes from the provider above; the toggle repository is the coroutine
     * form.
     */
    @Provides
    fun moreMenuInteractor(
        userRepository: UserRepository,
        networkRepository: NetworkRepositoryCo,
        dbHandler: IDBHandler,
        membershipsService: MembershipsService,
        menuRepository: MenuRepositoryCo,
        fetchAndStoreMenuUseCase: FetchAndStoreMenuUseCaseCo,
        toggleRepository: FeatureToggleRepositoryCo,
        checkPermissionsUseCase: CheckPermissionsUseCaseCo,
        downloadFileUseCase: DownloadFileUseCaseCo,
        getFileUseCase: GetFileUseCaseCo,
        storageUtils: SharedStorageUtils,
        listenForTaskUpdatesUseCase: ListenForTaskUpdatesUseCase,
    ) = MoreMenuInteractor(userRepository, networkRepository, dbHandler, membershipsService, menuRepository, fetchAndStoreMenuUseCase,
        toggleRepository, checkPermissionsUseCase, downloadFileUseCase, getFileUseCase, storageUtils, listenForTaskUpdatesUseCase)

    /**
     * This adds to the same view model map that ViewModelModule fills, under the key
     * FeaturedViewModelCo. Each creation builds a new FeaturedInteractorCo inline, so no
     * interactor is shared between view models.
     */
    @FlowPreview
    @ExperimentalCoroutinesApi
    @Provides
    @IntoMap
    @ViewModelKey(FeaturedViewModelCo::class)
    fun featuredViewModel(
        downloadFileUseCase: DownloadFileUseCaseCo,
        featuredRepository: FeaturedRepository,
        loadFeaturedUseCase: LoadFeaturedUseCase,
        sharedStorageUtils: SharedStorageUtils,
    ): ViewModel = FeaturedViewModelCo(FeaturedInteractorCo(downloadFileUseCase, featuredRepository, loadFeaturedUseCase), sharedStorageUtils)

    /**
     * These constants name the preferences file and the key that environment() reads. Code that
     * changes the server must write to the same file and key.
     */
    companion object {
        const val ENVIRONMENT_PREFS = "environment"
        const val API_BASE_URL = "api_base_url"
    }
}
