package com.vallelix.feature.user.list

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** A list of users, such as those who liked a message or those it was sent to. */
class UserListActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_MESSAGE_EID = "messageEid"
        const val EXTRA_RECIPIENTS_OF = "recipientsOf"

        fun getLikersIntent(context: Context, messageEid: String): Intent =
            Intent(context, UserListActivity::class.java).putExtra(EXTRA_MESSAGE_EID, messageEid)

        fun getRecipientsIntent(context: Context, messageEid: String): Intent =
            Intent(context, UserListActivity::class.java).putExtra(EXTRA_RECIPIENTS_OF, messageEid)
    }
}
