/*
 * Typed lookups for the views of a task row, each a fresh findViewById on the receiving View, with
 * the property type as the cast. A view of another class at one of these ids fails with
 * ClassCastException when used as that type.
 */
package kotlinx.android.synthetic.main.row_task.view

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.vallelix.ui.view.imageView.AvatarImageView
import nl.vallelix.vallelix.R

// The views of row_task, as kotlin-android-extensions would give them.
val View.taskContainerLayout: View get() = findViewById(R.id.taskContainerLayout)
/**
 * The container is separate from completedCheckBox itself and is typed View.
 */
val View.completedCheckBoxContainer: View get() = findViewById(R.id.completedCheckBoxContainer)
val View.completedCheckBox: CheckBox get() = findViewById(R.id.completedCheckBox)
val View.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val View.assignmentTextView: TextView get() = findViewById(R.id.assignmentTextView)
val View.completedByTextView: TextView get() = findViewById(R.id.completedByTextView)
val View.attachmentsImageView: ImageView get() = findViewById(R.id.attachmentsImageView)
val View.assigneeAvatar: AvatarImageView get() = findViewById(R.id.assigneeAvatar)
val View.attachmentsImageViewNew: ImageView get() = findViewById(R.id.attachmentsImageViewNew)
val View.sharedTaskIcon: ImageView get() = findViewById(R.id.sharedTaskIcon)
val View.splitTaskIcon: ImageView get() = findViewById(R.id.splitTaskIcon)
/**
 * The task detail fragment has a property with this name too, but on Fragment, so the receiver
 * type keeps the two apart.
 */
val View.dueDateTextView: TextView get() = findViewById(R.id.dueDateTextView)
