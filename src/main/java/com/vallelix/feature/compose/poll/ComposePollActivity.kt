/*
 * Builds the intent that opens the poll composer on an existing poll.
 */
package com.vallelix.feature.compose.poll

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The poll composer, here opened to edit a poll. */
class ComposePollActivity : AppCompatActivity() {
    companion object {
        /**
         * ComposeMessageActivity uses these keys too.
         */
        const val EXTRA_NETWORK_EID = "networkEid"
        const val EXTRA_MESSAGE_EID = "messageEid"

        fun editPollIntent(context: Context, networkEid: String, messageEid: String): Intent =
            Intent(context, ComposePollActivity::class.java)
                .putExtra(EXTRA_NETWORK_EID, networkEid)
                .putExtra(EXTRA_MESSAGE_EID, messageEid)
    }
}
