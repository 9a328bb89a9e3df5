/*
 * Builds the intents that open the user list, each with its own extra keys. Likers and recipients
 * both take a message eid but store it under different keys, so only the key tells the two apart.
 * The task intent also carries the completed and not-completed counts as ints.
 */
package com.vallelix.feature.user.list

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** A list of users, such as those who liked a message, those it was sent to, or those a task is split between. */
class UserListActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_MESSAGE_EID = "messageEid"
        const val EXTRA_RECIPIENTS_OF = "recipientsOf"
        const val EXTRA_TASK_EID = "taskEid"
        const val EXTRA_COMPLETED_COUNT = "completedCount"
        const val EXTRA_NOT_COMPLETED_COUNT = "notCompletedCount"

        fun getLikersIntent(context: Context, messageEid: String): Intent =
            Intent(context, UserListActivity::class.java).putExtra(EXTRA_MESSAGE_EID, messageEid)

        fun getRecipientsIntent(context: Context, messageEid: String): Intent =
            Intent(context, UserListActivity::class.java).putExtra(EXTRA_RECIPIENTS_OF, messageEid)

        fun getTaskAssigneesIntent(context: Context, taskEid: String, completedCount: Int, notCompletedCount: Int): Intent =
            Intent(context, UserListActivity::class.java)
                .putExtra(EXTRA_TASK_EID, taskEid)
                .putExtra(EXTRA_COMPLETED_COUNT, completedCount)
                .putExtra(EXTRA_NOT_COMPLETED_COUNT, notCompletedCount)
    }
}
