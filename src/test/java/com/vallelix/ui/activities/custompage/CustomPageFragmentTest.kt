/*
 * Robolectric tests that launch the main activity against a stub server, open the custom page
 * destination with a page eid, and check the rendered body, the action bar title, where taps on
 * the body's links lead, and the error toast for a page that is not there. Each test gets a fresh
 * server and activity from the field initializers, waits in the init block until the navigation
 * host is attached, and shuts the server down afterwards. The open helper navigates and waits for
 * text, and the started helper hands back the intents the activity starts, one per call.
 */
package com.vallelix.ui.activities.custompage

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.vallelix.controller.adapter.delegates.tapLink
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.ui.activities.VideoActivity
import nl.vallelix.vallelix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.launchMainActivity
import stubserver.seed
import stubserver.waitFor

@RunWith(RobolectricTestRunner::class)
class CustomPageFragmentTest {
    private val server = StubServer(seed())
    private val main = launchMainActivity(server)
    private val activity = main.get()

    /**
     * The helpers cast the primary navigation fragment to NavHostFragment, so no test may navigate
     * before it exists.
     */
    init {
        waitFor { activity.supportFragmentManager.primaryNavigationFragment != null }
    }

    @After
    fun stop() = server.shutdown()

    private fun open(pageEid: String): TextView {
        (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
            .navigate(R.id.customPageFragment, bundleOf("pageEid" to pageEid))
        // The page loads asynchronously and the view may not be inflated yet, hence the safe
        // calls; an empty text still counts as not loaded.
        waitFor { activity.findViewById<TextView>(R.id.page)?.text?.isNotEmpty() == true }
        return activity.findViewById(R.id.page)
    }

    /**
     * peekNextStartedActivity waits without consuming, then nextStartedActivity removes that
     * intent, so each call returns one intent and a following call waits for a newer one.
     */
    private fun started() = shadowOf(activity).run {
        waitFor { peekNextStartedActivity() != null }
        nextStartedActivity
    }

    @Test
    fun `a page shows its body and its title, and a second page its own`() {
        // Only the first line is compared, because the body goes on with the image and video
        // entries tapped in the other tests.
        assertEquals("Read the guide, ask Bo or get the report.", open("p1").text.lines()[0])
        assertEquals("Welcome", activity.supportActionBar!!.title)
        // The second page is opened in the same activity, so both its body and the action bar
        // title must replace those of the first page.
        assertEquals("Holidays are booked in the portal.", open("p2").text.toString().trim())
        assertEquals("Handbook", activity.supportActionBar!!.title)
    }

    @Test
    fun `an image opens the image viewer at its place among the page's images`() {
        tapLink(open("p1"), "[img: team.png]")
        // Position 1 and the name at index 1 of the names list must agree: the tapped image is the
        // second of the page's images, and the viewer gets all of them.
        started().run { assertEquals(1 to "team.png", getIntExtra(FullscreenImageActivity.EXTRA_POSITION, -1) to getStringArrayListExtra(FullscreenImageActivity.EXTRA_NAMES)!![1]) }
    }

    @Test
    fun `links open in the app or a browser, and a file link downloads once storage is allowed`() {
        val page = open("p1")
        tapLink(page, "the guide")
        assertEquals(Intent.ACTION_VIEW, started().action)
        tapLink(page, "Bo")
        assertEquals("u2", started().getStringExtra(UserActivity.EXTRA_USER_EID))
        tapLink(page, "the report")
        // Consuming this intent keeps it from being taken by a later started() call; only after
        // the permission is granted does a second tap reach DownloadManager, where exactly one
        // request is expected.
        started() // the request for storage
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tapLink(page, "the report")
        waitFor { shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount == 1 }
        tapLink(page, "the handbook")
        // The intent built for the handbook link is delivered back to the running activity, which
        // must then show the handbook page and its title.
        main.newIntent(started())
        waitFor { activity.supportActionBar!!.title == "Handbook" }
    }

    @Test
    fun `a video opens the video screen with its file name`() {
        tapLink(open("p1"), "[video: tour.mp4]")
        assertEquals("tour.mp4", started().getStringExtra(VideoActivity.EXTRA_NAME))
    }

    @Test
    fun `a page the server does not have shows the error`() {
        (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
            .navigate(R.id.customPageFragment, bundleOf("pageEid" to "p9"))
        // Nothing is returned to read from, so the toast text is the only sign of the failure; the
        // page view is not waited for.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ACTION_FAILED) }
    }
}
