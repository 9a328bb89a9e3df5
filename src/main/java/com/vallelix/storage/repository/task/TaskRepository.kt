/*
 * Holds every loaded task of all networks as one StateFlow list; saves replace the list, and
 * observers filter it by network, or by network and task eid.
 */
package com.vallelix.storage.repository.task

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.vallelix.module.data.model.domain.TaskModel
import com.vallelix.util.replacing
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the tasks loaded from the server, in the server's order, and emits each change. */
@Singleton
class TaskRepository @Inject constructor() {
    private val tasks = MutableStateFlow(emptyList<TaskModel>())

    /** Replaces the tasks of a network. */
    @Synchronized
    fun saveAll(networkEid: String, networkTasks: List<TaskModel>) {
        // Tasks of other networks keep their place, and this network's go last: [x(n2), y(n1)]
        // with n1=[a, b] gives [x, a, b].
        tasks.value = tasks.value.filter { it.networkEid != networkEid } + networkTasks
    }

    /** Replaces one task where it stands, or adds it at the end. */
    @Synchronized
    fun save(task: TaskModel) {
        tasks.value = tasks.value.replacing(task) { it.eid }
    }

    @Synchronized
    fun delete(taskEid: String) {
        tasks.value = tasks.value.filter { it.eid != taskEid }
    }

    fun observeAll(networkEid: String): Flow<List<TaskModel>> = tasks.map { all -> all.filter { it.networkEid == networkEid } }.distinctUntilChanged()

    /**
     * Both eids must match; an absent task emits None, and TaskModel's data-class equality lets
     * distinctUntilChanged drop unchanged results.
     */
    fun observeSingle(networkEid: String, taskEid: String): Flow<Optional<TaskModel>> =
        tasks.map { all -> all.firstOrNull { it.networkEid == networkEid && it.eid == taskEid }.toOptional() }.distinctUntilChanged()
}
