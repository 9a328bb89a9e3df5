/*
 * Carries one websocket task event with the account, network and task it concerns.
 */
package com.vallelix.module.data.model.api.websocket

/** An event of the server's websocket: a task of the account was created, completed or opened again. */
data class TaskPayload(val event: Event, val accountId: String, val networkEid: String, val taskEid: String) {
    enum class Event { CREATED, COMPLETED, ONGOING }
}
