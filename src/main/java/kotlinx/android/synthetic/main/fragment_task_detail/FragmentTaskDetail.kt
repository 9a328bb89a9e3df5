/*
 * Lets a Fragment reach the views of the task detail layout through typed extension properties
 * named exactly as their ids. Each getter goes through requireView(), so it works only while the
 * fragment has a view and throws IllegalStateException before the view is created or after it is
 * destroyed. Every read repeats the lookup, and the declared type serves as the cast of the found
 * view.
 */
package kotlinx.android.synthetic.main.fragment_task_detail

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import nl.vallelix.vallelix.R

// The views of fragment_task_detail, as kotlin-android-extensions would give them.
val Fragment.pullToRefreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.pullToRefreshLayout)
/**
 * Typed as View, so only View members are reachable through it.
 */
val Fragment.containerLayout: View get() = requireView().findViewById(R.id.containerLayout)
val Fragment.taskStatusCheckBox: CheckBox get() = requireView().findViewById(R.id.taskStatusCheckBox)
val Fragment.authorTextView: TextView get() = requireView().findViewById(R.id.authorTextView)
val Fragment.dateCreatedTextView: TextView get() = requireView().findViewById(R.id.dateCreatedTextView)
val Fragment.message_body_text: TextView get() = requireView().findViewById(R.id.message_body_text)
/**
 * The assignee, assignees and completed-by rows each have a click container typed View, separate
 * from their image and text views.
 */
val Fragment.assigneeClickContainer: View get() = requireView().findViewById(R.id.assigneeClickContainer)
val Fragment.assigneeImageView: ImageView get() = requireView().findViewById(R.id.assigneeImageView)
val Fragment.assigneeNameTextView: TextView get() = requireView().findViewById(R.id.assigneeNameTextView)
val Fragment.assigneeChevronImageView: ImageView get() = requireView().findViewById(R.id.assigneeChevronImageView)
val Fragment.assigneesClickContainer: View get() = requireView().findViewById(R.id.assigneesClickContainer)
val Fragment.assigneesCompletedByTextView: TextView get() = requireView().findViewById(R.id.assigneesCompletedByTextView)
val Fragment.completedByClickContainer: View get() = requireView().findViewById(R.id.completedByClickContainer)
val Fragment.completedByLabelTextView: TextView get() = requireView().findViewById(R.id.completedByLabelTextView)
val Fragment.completedByImageView: ImageView get() = requireView().findViewById(R.id.completedByImageView)
val Fragment.completedByNameTextView: TextView get() = requireView().findViewById(R.id.completedByNameTextView)
val Fragment.dueDateImageView: ImageView get() = requireView().findViewById(R.id.dueDateImageView)
val Fragment.dueDateLabelTextView: TextView get() = requireView().findViewById(R.id.dueDateLabelTextView)
val Fragment.dueDateTextView: TextView get() = requireView().findViewById(R.id.dueDateTextView)
val Fragment.attachmentsRecyclerView: RecyclerView get() = requireView().findViewById(R.id.attachmentsRecyclerView)
/**
 * Typed as androidx ContentLoadingProgressBar, so its delayed show and hide calls are available to
 * callers.
 */
val Fragment.progressBar: ContentLoadingProgressBar get() = requireView().findViewById(R.id.progressBar)
