package com.vallelix.feature.poll

import com.google.gson.Gson
import com.vallelix.Environment
import com.vallelix.api.webservice.MessageService
import com.vallelix.controller.adapter.delegates.context
import com.vallelix.controller.adapter.delegates.strings
import com.vallelix.dagger.ApiModule
import com.vallelix.storage.repository.MessageRepository
import com.vallelix.storage.repository.TranslationRepository
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.poll.PollRepository
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.usecase.LoadMessageUseCase
import com.vallelix.usecase.MarkMessageReadUseCaseRx
import com.vallelix.usecase.MessageInteractionUseCase
import com.vallelix.usecase.MessageOptionsUseCase
import com.vallelix.usecase.ParseUrlForNavigationUseCase
import com.vallelix.usecase.TranslateMessageUseCase
import com.vallelix.viewmodel.delegates.messageactions.MessageActionsInteractorDelegate
import com.vallelix.viewmodel.delegates.poll.PollInteractorDelegate
import com.vallelix.viewmodel.rx.Action
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import stubserver.seed
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PollInteractorTest {
    private val server = StubServer(seed())
    private val api = ApiModule()
    private val environment = Environment(false, server.start())
    private val retrofit = api.retrofit(environment, api.okHttpClient(), Gson())
    private val messages = api.messageService(retrofit)
    private val repository = MessageRepository()

    @After
    fun stop() = server.shutdown()

    /** The results of loading [pollEid], with a server on which marking read fails. */
    private fun load(pollEid: String): List<Any> {
        val offlineRead = object : MessageService by messages {
            override suspend fun markRead(networkEid: String, messageEid: String) = throw IOException("offline")
        }
        val network = api.networkService(retrofit)
        val options = MessageOptionsUseCase(messages, network, repository)
        val interaction = MessageInteractionUseCase(messages, repository)
        val translations = TranslationRepository()
        val interactor = PollInteractor(PollRepository(repository), LoadMessageUseCase(messages, repository),
            MarkMessageReadUseCaseRx(offlineRead), Schedulers.trampoline(),
            MessageActionsInteractorDelegate(interaction, options, ParseUrlForNavigationUseCase(environment, network),
                TranslateMessageUseCase(messages, translations), translations, DownloadFileUseCaseCo(context), strings),
            PollInteractorDelegate(interaction, options), UserRepository())
        val results = Observable.just<Action>(PollAction.LoadPollData("n1", pollEid)).compose(interactor.actionProcessor()).test()
        results.awaitCount(2)
        results.await(300, TimeUnit.MILLISECONDS)
        return results.values().map { if (it is PollResult.LoadingFailed) it::class else it }
    }

    @Test
    fun `a poll that does not load fails, while a failed read mark is passed over`() {
        assertEquals(listOf(PollResult.LoadingStarted, PollResult.LoadingFailed::class), load("m9"))
        assertEquals(listOf(PollResult.LoadingStarted, PollResult.LoadingFinished), load("m3"))
    }
}
