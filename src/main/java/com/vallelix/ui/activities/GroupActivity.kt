/*
 * Shows one group of a network; getStartIntent carries the network eid and the group eid as string
 * extras under the keys declared here.
 */
package com.vallelix.ui.activities

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** A group of the network. */
class GroupActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_NETWORK_EID = "networkEid"
        const val EXTRA_GROUP_EID = "groupEid"

        fun getStartIntent(context: Context, networkEid: String, groupEid: String): Intent =
            Intent(context, GroupActivity::class.java)
                .putExtra(EXTRA_NETWORK_EID, networkEid)
                .putExtra(EXTRA_GROUP_EID, groupEid)
    }
}
