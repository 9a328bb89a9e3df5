/*
 * Shows one user's profile within a network; callers launch it with the intent from
 * getStartIntent, which carries the network eid and the user eid as string extras.
 */
package com.vallelix.feature.user.profile

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** A user's profile. */
class UserActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_NETWORK_EID = "networkEid"
        const val EXTRA_USER_EID = "userEid"

        fun getStartIntent(context: Context, networkEid: String, userEid: String): Intent =
            Intent(context, UserActivity::class.java)
                .putExtra(EXTRA_NETWORK_EID, networkEid)
                .putExtra(EXTRA_USER_EID, userEid)
    }
}
