/*
 * Drives the search screen on Robolectric against a seeded stub server: each test starts the
 * screen through one of its intent factories, waits until the result rows match, and reads the
 * rows as plain texts. The user search shows that typed text waits for the debouncer's delay while
 * a submitted query goes out at once. The group and file searches check the rows and the hint, and
 * the last test covers closing by up, by back and with no extras.
 */
package com.vallelix.feature.search

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.startScreen
import com.vallelix.ui.activities.GroupActivity
import com.vallelix.ui.view.Debouncer
import nl.vallelix.vallelix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import stubserver.seed
import stubserver.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly seeded server,
     * which stop shuts down afterwards.
     */
    private val server = StubServer(seed())

    @After
    fun stop() = server.shutdown()

    /**
     * Reads only the rows the RecyclerView has attached as children, in layout order, and casts
     * each one to TextView; a row of any other type makes the cast throw.
     */
    private fun SearchActivity.results() = findViewById<RecyclerView>(R.id.searchResultsRecyclerView).children.map { (it as TextView).text.toString() }.toList()

    private fun SearchActivity.searchView(): SearchView {
        // The SearchView may not be in the window right after start, so this polls until it is
        // found.
        waitFor { window.decorView.findViewById<SearchView>(R.id.search) != null }
        return window.decorView.findViewById(R.id.search)
    }

    @Test
    fun `typed text searches the users once typing pauses, and a submitted query at once`() {
        val search = startScreen<SearchActivity>(server) { SearchActivity.getUserSearchIntent(it, "n1") }
        waitFor { search.results() == listOf("Ann Berg", "Bo Jansen", "Cas de Wit") }
        search.searchView().setQuery("an", false)
        // Idling runs only what is due now without moving the clock, so the debounced search has
        // not fired yet and all three rows remain.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, search.results().size)
        // Moving the clock by exactly the debounce delay fires the search, which keeps the first
        // two seeded names and drops the third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Debouncer.DELAY_MILLIS))
        waitFor { search.results() == listOf("Ann Berg", "Bo Jansen") }
        // Submitting with true skips the debouncer, so no clock move is needed.
        search.searchView().setQuery("cas", true)
        waitFor { search.results() == listOf("Cas de Wit") }
    }

    @Test
    fun `groups, my groups, my business units and my departments list the groups of their kind, with the kind as hint`() {
        val groups = startScreen<SearchActivity>(server) { SearchActivity.getGroupsSearchIntent(it, "n1") }
        waitFor { groups.results() == listOf("Facilities", "Choir") }
        assertEquals("Search in Groups", groups.searchView().queryHint)
        // The second row is the group with eid g2, and tapping it starts the group screen with
        // that eid.
        groups.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).getChildAt(1).performClick()
        assertEquals("g2", shadowOf(groups).nextStartedActivity.getStringExtra(GroupActivity.EXTRA_GROUP_EID))
        // Each remaining factory runs on its own activity, with the first screen as context, and
        // must list only its own kind.
        listOf(SearchActivity.getMyBasicGroupsSearchIntent(groups, "n1") to listOf("Facilities"),
            SearchActivity.getMyBusinessUnitsSearchIntent(groups, "n1") to listOf("Sales team"),
            SearchActivity.getMyDepartmentsSearchIntent(groups, "n1") to listOf("Research")).forEach { (intent, expected) ->
            val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
            waitFor { search.results() == expected }
        }
    }

    @Test
    fun `files of a folder are searched with the hint the factory gives`() {
        val files = startScreen<SearchActivity>(server) { SearchActivity.getFilesSearchIntent(it, "n1", "root", "Reports") }
        waitFor { files.results() == listOf("Q3 report.pdf", "Logo.png") }
        assertEquals("Search in Reports", files.searchView().queryHint)
    }

    @Test
    fun `up and back hide the keyboard and close, and without a network the screen closes at once`() {
        val search = startScreen<SearchActivity>(server) { SearchActivity.getUserSearchIntent(it, "n1") }
        val manager = search.getSystemService(InputMethodManager::class.java)
        val keyboard = shadowOf(manager)
        manager.showSoftInput(search.window.decorView, 0)
        shadowOf(search).clickMenuItem(android.R.id.home)
        assertTrue(search.isFinishing && !keyboard.isSoftInputVisible)
        // A second screen is needed because the first is already finishing; the keyboard is shown
        // again so the check proves that back hides it.
        val again = Robolectric.buildActivity(SearchActivity::class.java, SearchActivity.getUserSearchIntent(search, "n1")).setup().get()
        manager.showSoftInput(again.window.decorView, 0)
        again.onBackPressed()
        assertTrue(again.isFinishing && !keyboard.isSoftInputVisible)
        // An intent with no extras carries no network, so the screen is already finishing after
        // create alone.
        assertTrue(Robolectric.buildActivity(SearchActivity::class.java, Intent()).create().get().isFinishing)
    }
}
