/*
 * Puts the taskEid into the bundles for the task detail screen and for the action to the create
 * task screen, with fromBundle and toBundle using the same key.
 */
package com.vallelix.ui.fragments.tasks

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import nl.vallelix.vallelix.R

// The arguments and directions of the task destinations of res/xml/nav_main.xml, as Safe Args would write them.

data class TaskDetailFragmentArgs(val taskEid: String) : NavArgs {
    fun toBundle(): Bundle = bundleOf("taskEid" to taskEid)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = TaskDetailFragmentArgs(bundle.getString("taskEid")!!)
    }
}

class TaskDetailFragmentDirections private constructor() {
    private data class ActionToCreateTaskScreen(val taskEid: String?) : NavDirections {
        override fun getActionId() = R.id.actionToCreateTaskScreen

        override fun getArguments() = bundleOf("taskEid" to taskEid)
    }

    companion object {
        /**
         * A null taskEid is still put in the bundle, and the create screen then makes a new task
         * rather than editing one.
         */
        fun actionToCreateTaskScreen(taskEid: String? = null): NavDirections = ActionToCreateTaskScreen(taskEid)
    }
}

/** The screen that creates a task, or edits the one whose taskEid it is given. */
class CreateTaskFragment : Fragment()
