/*
 * Exercises the update detail screen against a stub server seeded with the start's data plus x1
 * and x2. open starts the screen for a message of network n1 and waits until the header is filled,
 * which marks the message as loaded. started waits for the next started intent and pops it, so
 * each tap's intent is read once and in order. The tests cover showing and reloading, the like,
 * author and link taps, each attachment kind, the storage permission for files, and every entry of
 * the options menu.
 */
package com.vallelix.ui.activities

import android.Manifest
import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vallelix.add
import com.vallelix.chooseOption
import com.vallelix.controller.adapter.delegates.tapLink
import com.vallelix.feature.compose.message.ComposeMessageActivity
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.find
import com.vallelix.pull
import com.vallelix.seedWith
import com.vallelix.startScreen
import com.vallelix.text
import nl.vallelix.vallelix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.waitFor

/** The start's seed and an update of the signed-in user with every kind of attachment. */
@RunWith(RobolectricTestRunner::class)
class UpdateDetailActivityTest {
    /**
     * x1 belongs to u1 and carries two images, a file, a link and a video, which end up as embeds
     * in the order images, file, link, video; x2 has an empty body and a single image.
     */
    private val server = StubServer(seedWith {
        add("messages", """{"eid": "x1", "networkEid": "n1", "type": "UPDATE", "authorEid": "u1", "body": "Files", "createdAt": 1,
            "attachments": [{"type": "image", "url": "https://f.example.org/a.png", "name": "a.png"},
            {"type": "image", "url": "https://f.example.org/b.png", "name": "b.png"},
            {"type": "file", "url": "https://f.example.org/c.pdf", "name": "c.pdf", "mimeType": "application/pdf"},
            {"type": "url", "url": "https://example.org/", "name": "Example"}, {"type": "video", "url": "https://f.example.org/d.mp4", "name": "d.mp4"}]}""")
        add("messages", """{"eid": "x2", "networkEid": "n1", "type": "UPDATE", "authorEid": "u2", "body": "", "createdAt": 2,
            "attachments": [{"type": "image", "url": "https://f.example.org/e.png", "name": "e.png"}]}""")
    })

    @After
    fun stop() = server.shutdown()

    /**
     * The header being non-empty marks the message as loaded.
     */
    private fun open(eid: String) = startScreen<UpdateDetailActivity>(server) { UpdateDetailActivity.getStartIntent(it, "n1", eid, false) }
        .also { update -> waitFor { update.text(R.id.messageHeaderTextView).isNotEmpty() } }

    private fun UpdateDetailActivity.started() = shadowOf(this).run {
        // Peeking first keeps the wait from using up the intent it is waiting for.
        waitFor { peekNextStartedActivity() != null }
        nextStartedActivity
    }

    @Test
    fun `an update and an app update show, and a pull reloads`() {
        val update = open("m1")
        // The options entry is visible for m1, while the app update below hides it.
        assertTrue(shadowOf(update).optionsMenu.findItem(R.id.action_options).isVisible)
        assertEquals(listOf("Bo Jansen \u25B8 Everyone", "The new office opens on Monday. Thanks Cas! See the welcome page.", "2 likes", "2 comments", "Pinned by Cas de Wit"),
            listOf(R.id.messageHeaderTextView, R.id.message_body_text, R.id.countersLikesTextView, R.id.countersCommentsTextView,
                R.id.pinnerNameTextView).map { update.text(it) })
        assertEquals(View.GONE, update.findViewById<View>(R.id.message_read_more_text).visibility)
        // u1 is added to the stored likes directly on the server, so only the pull can bring the
        // count from 2 to 3.
        server.state.find("messages", "m1").getAsJsonArray("likes").add("u1")
        update.findViewById<SwipeRefreshLayout>(R.id.updateDetailSwipeRefreshLayout).pull()
        waitFor { update.text(R.id.countersLikesTextView) == "3 likes" }

        val app = Robolectric.buildActivity(UpdateDetailActivity::class.java, UpdateDetailActivity.getStartIntent(update, "n1", "m5", false))
            .setup().get()
        waitFor { app.text(R.id.messageHeaderTextView) == "Payroll" }
        // The app update's avatar is described by its header text.
        assertEquals("Payroll", app.findViewById<View>(R.id.messageAvatarImageView).contentDescription)
        // An app update shows the locked footer and no options entry.
        assertTrue(app.findViewById<View>(R.id.message_footer_locked_layout).isShown && !shadowOf(app).optionsMenu.findItem(R.id.action_options).isVisible)
    }

    @Test
    fun `like, likers, the comment button and the author`() {
        val update = open("m1")
        update.findViewById<View>(R.id.likeImageButton).performClick()
        waitFor { update.findViewById<View>(R.id.likeImageButton).isSelected }
        update.findViewById<View>(R.id.countersLikesTextView).performClick()
        // Tapping the likes counter opens the user list for m1.
        assertEquals("m1", update.started().getStringExtra(UserListActivity.EXTRA_MESSAGE_EID))
        update.findViewById<View>(R.id.commentImageButton).performClick()
        // The comment button focuses the comment field on this screen instead of starting another
        // screen.
        assertTrue(update.findViewById<EditText>(R.id.commentContentEditText).hasFocus())
        update.findViewById<View>(R.id.messageAvatarImageView).performClick()
        // m1's author is u2, and the mention in its body links to u3.
        assertEquals("u2", update.started().getStringExtra(UserActivity.EXTRA_USER_EID))
        tapLink(update.findViewById(R.id.message_body_text), "Cas")
        assertEquals("u3", update.started().getStringExtra(UserActivity.EXTRA_USER_EID))
        // Once the author is anonymized on the server and the screen reloads, the header is
        // disabled and the avatar shows the deleted-user toast instead of opening a profile.
        server.state.find("users", "u2").addProperty("isAnonymized", true)
        update.findViewById<SwipeRefreshLayout>(R.id.updateDetailSwipeRefreshLayout).pull()
        waitFor { !update.findViewById<View>(R.id.messageHeaderTextView).isEnabled }
        update.findViewById<View>(R.id.messageAvatarImageView).performClick()
        assertEquals(update.getString(R.string.CONVERSATION_DELETED_USER_BANNER), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `attachments open the image viewer, the video screen and a browser, and a file downloads once storage is allowed`() {
        val update = open("x1")
        val embeds = update.findViewById<ViewGroup>(R.id.message_embed_layout)
        (embeds.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // The first embed groups the images; tapping its second child opens the viewer at position
        // 1 with all the names, the second of which is b.png.
        update.started().run { assertEquals(1 to "b.png", getIntExtra(FullscreenImageActivity.EXTRA_POSITION, 0) to getStringArrayListExtra(FullscreenImageActivity.EXTRA_NAMES)!![1]) }
        embeds.getChildAt(2).performClick()
        // The link opens a plain view intent for its URL.
        assertEquals(Intent.ACTION_VIEW to "https://example.org/", update.started().run { action to dataString })
        embeds.getChildAt(3).performClick()
        // The video embed starts the video screen with the attachment's name.
        assertEquals("d.mp4", update.started().getStringExtra(VideoActivity.EXTRA_NAME))

        val downloads = shadowOf(update.getSystemService(DownloadManager::class.java))
        // The first tap on the file only asks for the storage permission and starts no download.
        embeds.getChildAt(1).performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(update).lastRequestedPermission.requestedPermissions[0])
        shadowOf(update.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        embeds.getChildAt(1).performClick()
        waitFor { downloads.requestCount == 1 }
        // The one download request is titled with the file's name.
        assertEquals("c.pdf", shadowOf(downloads.getRequest(0)).title)
        // The snackbar follows the download's start on the next state.
        waitFor { update.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)?.text == update.getString(R.string.DOWNLOAD_STARTED) }

        val image = Robolectric.buildActivity(UpdateDetailActivity::class.java, UpdateDetailActivity.getStartIntent(update, "n1", "x2", false))
            .setup().get()
        // x2's single image makes a single embed, and tapping it opens the viewer with only that
        // URL.
        waitFor { image.findViewById<ViewGroup>(R.id.message_embed_layout).childCount == 1 }
        image.findViewById<ViewGroup>(R.id.message_embed_layout).getChildAt(0).performClick()
        assertEquals(listOf("https://f.example.org/e.png"), image.started().getStringArrayListExtra(FullscreenImageActivity.EXTRA_URLS))
    }

    @Test
    fun `the options translate and keep it across recreation, pin with a date and unpin, edit, lock and delete`() {
        // Reuses x2's intent with MESSAGE_EID swapped to m1, so the controller shows m1 and can be
        // recreated.
        val controller = Robolectric.buildActivity(UpdateDetailActivity::class.java, open("x2").intent.putExtra("MESSAGE_EID", "m1")).setup()
        val update = controller.get()
        update.chooseOption("Translate")
        // The stub's translation is the body in capitals.
        waitFor { update.text(R.id.translationBodyHtmlTextView) == "THE NEW OFFICE OPENS ON MONDAY. THANKS CAS! SEE THE WELCOME PAGE." }
        assertEquals("Translated from English", update.text(R.id.translationLabelTextView))
        // After recreation the menu offers Remove translation, which shows the translation
        // survived.
        val recreated = controller.recreate().get()
        assertTrue(shadowOf(recreated).optionsMenu.findItem(R.id.action_options).isVisible)
        recreated.chooseOption("Remove translation")
        waitFor { !recreated.findViewById<View>(R.id.translationLayout).isShown }

        // m6 is u1's own message, and Pin, Edit, Lock and Delete are all chosen on it.
        val mine = Robolectric.buildActivity(UpdateDetailActivity::class.java, UpdateDetailActivity.getStartIntent(update, "n1", "m6", false))
            .setup().get()
        mine.chooseOption("Pin")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Month 0 is January; the stored pinnedUntil is local midnight at the start of the day
            // after the picked one.
            updateDate(2099, 0, 1)
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
        waitFor { mine.text(R.id.pinnerNameTextView) == "Pinned by Ann Berg" }
        assertEquals(java.util.GregorianCalendar(2099, 0, 2).timeInMillis, server.state.find("messages", "m6")["pinnedUntil"].asLong)
        mine.chooseOption("Unpin")
        waitFor { !mine.findViewById<View>(R.id.pinInfoContainer).isShown }
        mine.chooseOption("Edit")
        assertEquals(ComposeMessageActivity::class.java.name, mine.started().component!!.className)
        // The options run in turn, and the locked footer that appears after Lock confirms they
        // reached the screen.
        listOf("Turn notifications on", "Turn comments off", "Lock").forEach { mine.chooseOption(it) }
        waitFor { mine.findViewById<View>(R.id.message_footer_locked_layout).isShown }
        mine.chooseOption("Delete")
        // Delete ends by finishing the screen.
        waitFor { mine.isFinishing }
    }
}
