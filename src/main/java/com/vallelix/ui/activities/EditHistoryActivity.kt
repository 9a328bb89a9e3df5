/*
 * Shows an edited message's earlier versions; getIntent puts the network eid and the message eid,
 * the pair that names the message, under the string keys declared here.
 */
package com.vallelix.ui.activities

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The earlier versions of an edited message. */
class EditHistoryActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_NETWORK_EID = "networkEid"
        const val EXTRA_MESSAGE_EID = "messageEid"

        fun getIntent(context: Context, networkEid: String, messageEid: String): Intent =
            Intent(context, EditHistoryActivity::class.java)
                .putExtra(EXTRA_NETWORK_EID, networkEid)
                .putExtra(EXTRA_MESSAGE_EID, messageEid)
    }
}
