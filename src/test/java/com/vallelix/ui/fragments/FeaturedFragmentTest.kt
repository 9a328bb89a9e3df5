/*
 * Robolectric tests of the featured screen, which lists the links and files of the stub server's
 * seed in rows. A test opens the screen through the nav controller, optionally for one group, and
 * reads its rows as TextViews found beside the error layout. They check the loading, loaded and
 * error states, then what a tap on a link row, a downloadable file row and a file with an unusable
 * URL each does. Each test gets its own server and activity, and the server is shut down after it.
 */
package com.vallelix.ui.fragments

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import com.vallelix.add
import com.vallelix.find
import nl.vallelix.vallelix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class FeaturedFragmentTest {
    private val server = StubServer(seed())
    private val activity = launchMainActivity(server).get()

    init {
        waitFor { activity.supportFragmentManager.primaryNavigationFragment != null }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * With no group the argument is null, so the screen is opened for no group in particular.
     */
    private fun open(group: String? = null) = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
        .navigate(R.id.featuredFragment, bundleOf("group" to group))

    /**
     * isShown is false when the view or any parent is hidden; a missing view also counts as not
     * shown.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id)?.isShown == true

    /**
     * Rows are the TextViews inside the first child of each ScrollView next to the error layout.
     * The result is an empty list while the layout is absent, so callers can poll its size safely.
     */
    private fun rows() = (activity.findViewById<View>(R.id.errorLayout)?.parent as ViewGroup?)?.children?.filterIsInstance<ScrollView>()
        ?.flatMap { (it.getChildAt(0) as ViewGroup).children }?.map { it as TextView }?.toList().orEmpty()

    @Test
    fun `the links and files show, loading while they load, and a failed load shows the error`() {
        // The screen is opened and the progress bar awaited while the server state is locked; the
        // rows are only awaited after the lock is released.
        synchronized(server.state) {
            open()
            waitFor { shown(R.id.progressBar) }
        }
        waitFor { rows().size == 2 && !shown(R.id.progressBar) }
        assertEquals("Company handbook", rows()[0].text.toString())
        // A file row carries its title, a newline and a modified line, unlike the link row, and
        // the error layout must stay hidden.
        assertTrue(rows()[1].text.startsWith("Q3 report\nModified ") && !shown(R.id.errorLayout))
        // The test name treats g9 as a load that fails, which must bring up the error layout.
        open("g9")
        waitFor { shown(R.id.errorLayout) }
    }

    @Test
    fun `a link opens, a file starts downloading and says so, and a file that cannot download says so`() {
        // f2 is given an ftp URL, and a third featured entry is added that points at it; this row
        // is the one that must report that the download failed.
        server.state.find("files", "f2").addProperty("url", "ftp://files.example.org/logo.png")
        server.state.find("networks", "n1").add("featured", """{"linkId": "l3", "title": "Logo", "fileEid": "f2"}""")
        open()
        waitFor { rows().size == 3 }
        rows()[0].performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The link row must start a view intent for its URL.
        assertEquals(Intent.ACTION_VIEW to "https://handbook.example.org/", shadowOf(activity).nextStartedActivity.run { action to dataString })
        rows()[1].performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.DOWNLOAD_STARTED) }
        rows()[2].performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.DOWNLOAD_FAILED) }
    }
}
