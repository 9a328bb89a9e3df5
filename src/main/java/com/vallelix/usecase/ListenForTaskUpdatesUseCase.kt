/*
 * One shared event stream serves all accounts. init opens a websocket per collection and pushes
 * each parsed message into the shared flow, and observe filters that flow by account and event
 * type. The shared flow has no replay, so an observer sees only events that arrive after it
 * subscribes, and nothing arrives unless some init flow is being collected.
 */
package com.vallelix.usecase

import com.google.gson.Gson
import com.vallelix.Environment
import com.vallelix.module.data.model.api.websocket.TaskPayload
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import javax.inject.Inject
import javax.inject.Singleton

/** The task events that the server sends an account over a websocket. */
@Singleton
class ListenForTaskUpdatesUseCase @Inject constructor(
    private val client: OkHttpClient,
    private val environment: Environment,
    private val gson: Gson,
) {
    private val events = MutableSharedFlow<TaskPayload>(extraBufferCapacity = EVENTS_KEPT)

    /** Keeps the account's websocket open while it is collected; its events reach [observe]. It emits nothing. */
    fun init(accountId: String): Flow<Unit> = callbackFlow {
        val request = Request.Builder().url("${environment.apiBaseUrl}api/accounts/$accountId/events").build()
        val socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // tryEmit never suspends. With subscribers, events beyond the 16 waiting in the
                // buffer are dropped; with no subscriber, every event is discarded.
                events.tryEmit(gson.fromJson(text, TaskPayload::class.java))
            }
        })
        // Cancelling the collector closes the socket with the normal closure code.
        awaitClose { socket.close(NORMAL_CLOSURE, null) }
    }

    fun observe(accountId: String, event: TaskPayload.Event): Flow<TaskPayload> =
        events.filter { it.accountId == accountId && it.event == event }

    companion object {
        private const val EVENTS_KEPT = 16
        private const val NORMAL_CLOSURE = 1000
    }
}
