/*
 * Shows the tasks of the network held in shared storage, in a list that TaskRepository keeps
 * current. Each new view starts a fetch into the repository. In the view's coroutine it then reads
 * the first combined feature toggles to build the TaskDelegate, and only after that collects the
 * stored tasks into the adapter. Checking a task calls UpdateTaskStatusUseCase, and tapping a task
 * navigates to the task detail destination with that task's id.
 */
package com.vallelix.ui.fragments.tasks

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.controller.adapter.DelegatableAdapter
import com.vallelix.controller.adapter.delegates.TaskDelegate
import com.vallelix.extensions.launchRequest
import com.vallelix.module.data.model.domain.TaskModel
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.task.TaskRepository
import com.vallelix.ui.CommonDiffUtilCallback
import com.vallelix.ui.models.TaskUiModel
import com.vallelix.usecase.FetchAndStoreTaskUseCase
import com.vallelix.usecase.UpdateTaskStatusUseCase
import com.vallelix.usecase.StringProvider
import com.vallelix.util.SharedStorageUtils
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import nl.vallelix.vallelix.R
import java.util.Date
import javax.inject.Inject

/** The network's tasks: a tap opens a task, its check box completes it or opens it again. */
class TaskListFragment : Fragment() {
    @Inject
    lateinit var sharedStorageUtils: SharedStorageUtils

    @Inject
    lateinit var taskRepository: TaskRepository

    @Inject
    lateinit var fetchAndStoreTaskUseCase: FetchAndStoreTaskUseCase

    @Inject
    lateinit var updateTaskStatusUseCase: UpdateTaskStatusUseCase

    @Inject
    lateinit var featureToggleRepository: FeatureToggleRepositoryCo

    @Inject
    lateinit var stringProvider: StringProvider

    /**
     * The !! throws when no network is stored.
     */
    private val networkEid get() = sharedStorageUtils.networkEid!!

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Each view gets a fresh adapter, so a view restored from the back stack stays empty until
        // the repository emits.
        val adapter = DelegatableAdapter()
        launchRequest { fetchAndStoreTaskUseCase.executeAll(networkEid) }
        // The delegate is added before collection starts because the items need it to be drawn.
        // first() suspends until a toggle value arrives, so no tasks are shown before then.
        viewLifecycleOwner.lifecycleScope.launch {
            // The task rows come in their redesign with task management.
            adapter.addDelegate(TaskDelegate({ eid, completed -> launchRequest { updateTaskStatusUseCase.execute(networkEid, eid, completed) } },
                { findNavController().navigate(R.id.taskDetailFragment, TaskDetailFragmentArgs(it).toBundle()) },
                featureToggleRepository.observeCombinedToggles().first().isTaskManagementEnabled))
            taskRepository.observeAll(networkEid).collect { tasks ->
                val items = tasks.map { it.toItem() }
                // Diffed against the adapter's current items before they are replaced.
                adapter.setItemsWithDiffs(items, CommonDiffUtilCallback(adapter.items, items))
            }
        }
        return RecyclerView(requireContext()).apply {
            id = R.id.tasksRecyclerView
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    /**
     * The avatar and the label come from the assignee, or else from the assignee group; with
     * neither, the label is the SPLIT_TASK string. A group assignee also turns on the shared icon,
     * and a dueDate in milliseconds becomes a Date.
     */
    private fun TaskModel.toItem() = TaskUiModel.TaskItemUiModel(
        eid, title, isCompleted, canChangeStatus, assignee?.avatarUrl ?: assigneeGroup?.avatarUrl, attachments.isNotEmpty(),
        showSharedIcon = assigneeGroup != null, showSplitIcon = isSplit, dueDate = dueDate?.let { Date(it) },
        assignmentLabel = assignee?.name ?: assigneeGroup?.name ?: stringProvider.getString(R.string.SPLIT_TASK),
        completedByLabel = completedBy?.name,
    )
}
