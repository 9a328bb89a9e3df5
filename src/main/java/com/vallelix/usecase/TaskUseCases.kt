/*
 * Three task use cases over the same service and repository, each one server call followed by a
 * store update. The fetches save what comes back, a status change saves the updated task, and a
 * delete removes the local task only after the server call returns.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.TaskService
import com.vallelix.storage.repository.task.TaskRepository
import javax.inject.Inject

/** Fetches a network's tasks, or one task, and stores them. */
class FetchAndStoreTaskUseCase @Inject constructor(
    private val taskService: TaskService,
    private val taskRepository: TaskRepository,
) {
    suspend fun execute(networkEid: String, taskEid: String) = taskRepository.save(taskService.getTask(networkEid, taskEid))

    suspend fun executeAll(networkEid: String) = taskRepository.saveAll(networkEid, taskService.getTasks(networkEid))
}

/** Completes a task for the signed-in user, or opens it again; the server's answer is stored. */
class UpdateTaskStatusUseCase @Inject constructor(
    private val taskService: TaskService,
    private val taskRepository: TaskRepository,
) {
    suspend fun execute(networkEid: String, taskEid: String, isCompleted: Boolean) =
        taskRepository.save(taskService.setStatus(networkEid, taskEid, mapOf("isCompleted" to isCompleted)))
}

class DeleteTaskUseCase @Inject constructor(
    private val taskService: TaskService,
    private val taskRepository: TaskRepository,
) {
    suspend fun execute(networkEid: String, taskEid: String) {
        // If the server call throws, the local task is kept, so the store and the server stay in
        // step.
        taskService.delete(networkEid, taskEid)
        taskRepository.delete(taskEid)
    }
}
