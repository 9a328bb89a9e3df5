/*
 * Shows one task's detail screen. It draws each TaskDetailState from a TaskDetailViewModel into
 * the title, body, attachments, assignee, completion and due-date views, and acts on one-off
 * events such as deletion, a storage permission request, a snackbar, the image viewer, errors and
 * navigation. onViewCreated injects dependencies, wires the click containers and the attachments
 * list, then creates the view model, subscribes to it and asks it to load and fetch the task. The
 * fields holding assignee and completion data are copied from the latest state, so listeners set
 * up once still read current values. Comment child fragments are added only on first creation.
 */
package com.vallelix.ui.fragments.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.vallelix.api.GlideApp
import com.vallelix.controller.adapter.DelegatableAdapter
import com.vallelix.controller.adapter.delegates.TaskAttachmentDelegate
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.error.ErrorHandler
import com.vallelix.extensions.ViewUtils
import com.vallelix.extensions.beautify
import com.vallelix.extensions.makeSnackbar
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.ui.CommonDiffUtilCallback
import com.vallelix.ui.activities.GroupActivity
import com.vallelix.ui.fragments.CommentsListFragment
import com.vallelix.ui.fragments.ComposeCommentFragment
import com.vallelix.ui.navigation.toIntent
import com.vallelix.usecase.kvi.AnalyticsWrapper
import com.vallelix.usecase.kvi.Event
import com.vallelix.util.NetworkColors
import com.vallelix.util.PermissionUtil
import com.vallelix.util.SharedStorageUtils
import com.vallelix.util.roundToIntPx
import com.vallelix.viewmodel.tasks.TaskDetailState
import com.vallelix.viewmodel.tasks.TaskDetailViewModel
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_task_detail.*
import nl.vallelix.quatra.R
import org.threeten.bp.DateTimeUtils

class TaskDetailFragment : Fragment(), Observer<TaskDetailState> {

    @Inject
    lateinit var viewModelsFactory: ViewModelProvider.Factory

    @Inject
    lateinit var sharedStorageUtils: SharedStorageUtils

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    /**
     * Holds taskEid from the navigation arguments, and every view model call on this screen is
     * keyed by it.
     */
    private val args: TaskDetailFragmentArgs by navArgs()
    private val attachmentsAdapter = DelegatableAdapter()
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so onChanged reaches them through
     * safe calls and skips them for states that arrive earlier.
     */
    private var editTaskMenuItem: MenuItem? = null
    private var removeTaskMenuItem: MenuItem? = null
    /**
     * Stays 0 until onCreateView reads the network colour, and is reapplied to the checkbox
     * drawable in both onChanged and the status listener.
     */
    private var toolbarBgColor: Int = 0
    /**
     * These fields mirror the last non-null task from onChanged and are read by the click
     * containers wired in onViewCreated.
     */
    private var assignedToUserEid: String? = null
    private var assignedToGroupEid: String? = null
    private var completedByUserEid: String? = null
    private var completedByCount: Int = 0
    private var notCompletedByCount: Int = 0
    /**
     * Gates assigneesClickContainer, so a tap opens the assignee list only for a split task.
     */
    private var isShowSplitTask: Boolean = false
    /**
     * Set in onViewCreated from shared storage, and passed to profile, group, comment and
     * navigation intents.
     */
    private lateinit var networkEid: String
    private lateinit var bodyRenderer: BodyRenderer

    /**
     * Recolours the checkbox, logs a check or uncheck event, then sends the new status for
     * args.taskEid. onChanged hands this listener to setCheckedSilently instead of setting the
     * checkbox directly.
     */
    private val taskStatusChangedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        ViewUtils.setDrawableColorFilter(buttonView, toolbarBgColor)
        sendAnalyticsEventForTaskCompletion(isChecked)
        viewModel.updateTaskStatus(args.taskEid, isChecked)
    }

    /**
     * Assigned in initViewModel, which must run before observeUiState and before any click that
     * calls into the view model.
     */
    lateinit var viewModel: TaskDetailViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needed so the host calls onCreateOptionsMenu, which captures the edit and remove items.
        setHasOptionsMenu(true)
        toolbarBgColor = NetworkColors.getInstance().toolbarBgColor

        return inflater.inflate(R.layout.fragment_task_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection happens here, before analyticsWrapper is used on the next line and
        // sharedStorageUtils a few lines below.
        AndroidSupportInjection.inject(this)
        sendAnalyticsEventForTaskDetailView()
        // The lambda reads viewModel only when an attachment is clicked, by which time
        // initViewModel has run.
        attachmentsAdapter.addDelegate(TaskAttachmentDelegate { viewModel.onFileClicked(it) })
        attachmentsRecyclerView.layoutManager = LinearLayoutManager(activity)
        attachmentsRecyclerView.itemAnimator = DefaultItemAnimator()
        attachmentsRecyclerView.adapter = attachmentsAdapter
        attachmentsRecyclerView.isNestedScrollingEnabled = false
        // If storage has no network eid, onViewCreated stops here, and none of the listeners, the
        // view model subscription or the comment fragments below are set up.
        networkEid = sharedStorageUtils.networkEid ?: return
        // A user assignee wins over a group. If both are null, the tap does nothing.
        assigneeClickContainer.setOnClickListener {
            assignedToUserEid?.let { userEid ->
                requireActivity().startActivity(
                    UserActivity.getStartIntent(requireActivity(), networkEid, userEid)
                )
            } ?: assignedToGroupEid?.let { groupEid ->
                requireActivity().startActivity(
                    GroupActivity.getStartIntent(requireActivity(), networkEid, groupEid)
                )
            }
        }

        // Passes the completed and not-completed counts last copied from the state, for example 3
        // and 2 for a task five users share.
        assigneesClickContainer.setOnClickListener {
            if (isShowSplitTask) {
                requireActivity().startActivity(
                    UserListActivity.getTaskAssigneesIntent(requireActivity(), args.taskEid, completedByCount, notCompletedByCount)
                )
            }
        }

        completedByClickContainer.setOnClickListener {
            completedByUserEid?.let {
                requireActivity().startActivity(
                    UserActivity.getStartIntent(requireActivity(), networkEid, it)
                )
            }
        }

        // URL taps in the rendered body go to the view model instead of being opened here.
        bodyRenderer = BodyRenderer(message_body_text, null, urlClickListener = { url -> viewModel.handleUrlClick(url) })
        // The order matters: the view model must exist before the observer is registered, and
        // observing with viewLifecycleOwner stops updates once the view is destroyed.
        initViewModel()
        viewModel.observeUiState(this.viewLifecycleOwner, this)
        viewModel.loadData(args.taskEid)
        viewModel.fetchData(args.taskEid)

        // After recreation the existing comments fragment is found in the container, otherwise a
        // new one is built. The avatar margin dimension is rounded to whole pixels.
        val commentsListFragment = (childFragmentManager.findFragmentById(R.id.commentListFrameLayout) as CommentsListFragment?)
            ?: CommentsListFragment.newInstance(networkEid, args.taskEid, resources.getDimension(R.dimen.margin_content_detail_screen_horizontal_big_avatar).roundToIntPx())

        // A pull refresh reloads the task and the comments list together.
        pullToRefreshLayout.setOnRefreshListener {
            viewModel.refreshData(args.taskEid)
            commentsListFragment.onRefresh()
        }

        // Children are added only on first creation, because the fragment manager restores them
        // later. commitNow attaches them before this method returns.
        if (savedInstanceState == null && childFragmentManager.fragments.isEmpty()) {
            val composeCommentFragment = ComposeCommentFragment.newCommentInstance(networkEid, args.taskEid, false)
            childFragmentManager.beginTransaction()
                .add(R.id.commentListFrameLayout, commentsListFragment)
                .add(R.id.composeCommentContainer, composeCommentFragment)
                .commitNow()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_edit_task, menu)
        editTaskMenuItem = menu.findItem(R.id.editTask)
        removeTaskMenuItem = menu.findItem(R.id.removeTask)
    }

    /**
     * A null state hides the whole content container.
     */
    override fun onChanged(state: TaskDetailState?) {
        if (state == null) {
            showEmptyView()
        } else {
            val task = state.task
            if (task != null) {
                showContentView()
                taskStatusCheckBox.isEnabled = task.isAllowedToChangeStatus
                // The listener is passed in so the checkbox can reflect the server state without
                // treating that as a user toggle.
                ViewUtils.setCheckedSilently(
                    taskStatusCheckBox,
                    task.isCompleted,
                    taskStatusChangedListener)
                ViewUtils.setDrawableColorFilter(taskStatusCheckBox, toolbarBgColor)
                taskStatusCheckBox.text = task.title
                authorTextView.text = task.authorName
                dateCreatedTextView.text = task.dateCreated
                bodyRenderer.render(task)

                // Diffs the new attachments against the adapter's current items, so only the
                // changed rows animate.
                attachmentsAdapter.setItemsWithDiffs(task.attachments,
                    CommonDiffUtilCallback(attachmentsAdapter.items, task.attachments))

                ViewUtils.setVisible(assigneeChevronImageView, task.isShowSplitTask)
                loadAvatar(assigneeImageView, task.assignedToAvatarUrl)
                assigneeNameTextView.text = task.assignedToLabel

                ViewUtils.setVisible(assigneesCompletedByTextView, task.completedByMultipleLabel != null)
                assigneesCompletedByTextView.text = task.completedByMultipleLabel

                // The completed-by avatar, name and label are shown or hidden together, based only
                // on whether completedByLabel is non-null.
                val isCompletedByLabelPresent = task.completedByLabel != null

                ViewUtils.setVisible(completedByImageView, isCompletedByLabelPresent)
                ViewUtils.setVisible(completedByNameTextView, isCompletedByLabelPresent)
                ViewUtils.setVisible(completedByLabelTextView, isCompletedByLabelPresent)

                loadAvatar(completedByImageView, task.completedByAvatarUrl)
                completedByNameTextView.text = task.completedByLabel

                ViewUtils.setVisible(assigneesClickContainer, task.isShowSplitTask)

                isShowSplitTask = task.isShowSplitTask
                assignedToUserEid = task.assignedToUserEid
                assignedToGroupEid = task.assignedToGroupEid
                completedByUserEid = task.completedByEid
                completedByCount = task.completedByCount
                notCompletedByCount = task.notCompletedByCount

                // The three due-date views share one visibility flag, and the text is null when no
                // due date is set.
                val isDueDatePresent = task.dueDate != null

                ViewUtils.setVisible(dueDateLabelTextView, isDueDatePresent)
                ViewUtils.setVisible(dueDateTextView, isDueDatePresent)
                // The due date is converted to a threetenbp Instant and formatted by beautify with
                // its flag set to true.
                dueDateTextView.text = task.dueDate?.let { DateTimeUtils.toInstant(it).beautify(requireContext(), true) }
                ViewUtils.setVisible(dueDateImageView, isDueDatePresent)

                // The click handlers are set again on every state, so they capture that state's
                // task eid.
                editTaskMenuItem?.isVisible = task.canEditTask
                editTaskMenuItem?.setOnMenuItemClickListener {
                    val directions = TaskDetailFragmentDirections.actionToCreateTaskScreen(taskEid = task.eid)
                    findNavController().navigate(directions)
                    true
                }

                removeTaskMenuItem?.isVisible = task.canDeleteTask
                removeTaskMenuItem?.setOnMenuItemClickListener {
                    viewModel.deleteTask(networkEid, task.eid)
                    true
                }
            } else {
                showEmptyView()
            }

            // Once a deletion is reported, the screen pops back and returns, and the other events
            // in this same state are not handled.
            state.taskDeleted.get(state)?.let {
                findNavController().popBackStack()
                return
            }

            state.requestStoragePermission.get(state)?.let {
                PermissionUtil.ensureStoragePermission(requireActivity())
            }

            // Only DOWNLOAD_STARTED shows a snackbar, and any other result does nothing.
            when (state.showSnackbar.get(state)) {
                TaskDetailState.SnackbarType.DOWNLOAD_STARTED -> {
                    requireActivity().makeSnackbar(getString(R.string.DOWNLOAD_STARTED), Snackbar.LENGTH_SHORT).show()
                }
            }

            state.openImagesScreen.get(state)?.let {
                startActivity(FullscreenImageActivity.getStartIntent(requireContext(), it.selectedPosition, it.imageUrls, it.imageNames))
            }

            state.error.get(state)?.let {
                ErrorHandler.handleError(requireActivity(), it)
            }

            // isRefreshing drives the pull-to-refresh spinner, while isLoading separately drives
            // the progress bar.
            pullToRefreshLayout.isRefreshing = state.isRefreshing

            if (state.isLoading) {
                progressBar.show()
            } else {
                progressBar.hide()
            }

            // If toIntent returns null for a target, no navigation happens.
            state.navigateTo.get(state)?.let {
                it.toIntent(requireContext(), networkEid)?.let { intent ->
                    requireContext().startActivityOrInform(intent)
                }
            }
        }
    }

    /**
     * The view model is scoped to this fragment, so the same instance survives configuration
     * changes.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this, viewModelsFactory).get(TaskDetailViewModel::class.java)
    }

    private fun showEmptyView() {
        ViewUtils.setVisible(containerLayout, false)
    }

    private fun showContentView() {
        ViewUtils.setVisible(containerLayout, true)
    }

    /**
     * Loads the avatar with a circular crop into the given view.
     */
    private fun loadAvatar(imageView: ImageView, avatarUrl: String?) {
        GlideApp.with(imageView)
                .load(avatarUrl)
                .circleCrop()
                .into(imageView)
    }

    /**
     * The event name depends on the new checked state, and it is logged before the status update
     * is sent.
     */
    private fun sendAnalyticsEventForTaskCompletion(isChecked: Boolean) {
        val event = if (isChecked) {
            Event.SimpleEvent("[TM] Check a task")
        } else {
            Event.SimpleEvent("[TM] Uncheck a task")
        }
        analyticsWrapper.logEvent(event)
    }

    private fun sendAnalyticsEventForTaskDetailView() {
        analyticsWrapper.logEvent(Event.SimpleEvent("[TM] Detail view"))
    }

}
