/*
 * Builds the intent that opens the message composer on an existing update.
 */
package com.vallelix.feature.compose.message

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.vallelix.feature.compose.poll.ComposePollActivity

/** The message composer, here opened to edit an update. */
class ComposeMessageActivity : AppCompatActivity() {
    companion object {
        /**
         * The extras use ComposePollActivity's key names, so both composers read the network and
         * message eids under the same keys.
         */
        fun editUpdateIntent(context: Context, networkEid: String, messageEid: String): Intent =
            Intent(context, ComposeMessageActivity::class.java)
                .putExtra(ComposePollActivity.EXTRA_NETWORK_EID, networkEid)
                .putExtra(ComposePollActivity.EXTRA_MESSAGE_EID, messageEid)
    }
}
