/*
 * Runs the main activity against a StubServer seeded with one network and checks the rows of the
 * more menu: their order, how a pull or a pushed task changes them, and what a tap on a row
 * starts. Construction waits for navigation, opens the menu tab and waits for the last row, so
 * every test starts from a loaded menu. Tests change server.state directly and then refresh
 * through refreshAfter. That helper waits until the new data is on screen rather than for a fixed
 * time.
 */
package com.vallelix.feature.moremenu

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.vallelix.add
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.find
import com.vallelix.pull
import com.vallelix.usecase.FetchAndStoreMenuUseCaseCo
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MoreMenuTest {
    private val server = StubServer(seed())
    /**
     * Launching at construction gives each test method its own server and activity, because JUnit
     * creates a new instance for each test.
     */
    private val main = launchMainActivity(server)
    private val activity = main.get()
    /**
     * A getter, so each use looks the view up again in the activity's current content.
     */
    private val menu get() = activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
    /**
     * Looked up on each use. Tests edit this JSON object in place.
     */
    private val network get() = server.state.find("networks", "n1")

    init {
        waitFor { activity.supportFragmentManager.primaryNavigationFragment != null }
        shadowOf(activity).clickMenuItem(R.id.moreMenuFragment)
        waitFor { rows().lastOrNull() == "Intranet" }
    }

    @After
    fun stop() = server.shutdown()

    /**
     * The ?. chain gives an empty list while the refresh layout, its scroll view or its first
     * child is still missing. This lets waitFor poll it before the menu exists.
     */
    private fun rows() = (menu?.children?.filterIsInstance<ScrollView>()?.first()?.getChildAt(0) as ViewGroup?)?.children
        ?.map { (it as TextView).text.toString() }?.toList().orEmpty()

    /**
     * Unlike rows, this throws when the menu or the row is missing. It is only called once the
     * menu has loaded.
     */
    private fun tap(row: String) = (menu.children.filterIsInstance<ScrollView>().first().getChildAt(0) as ViewGroup).children
        .first { (it as TextView).text == row }.performClick()

    /**
     * Waits until an intent has been queued, then takes it, so each call uses up one started
     * activity.
     */
    private fun started() = shadowOf(activity).run {
        waitFor { peekNextStartedActivity() != null }
        nextStartedActivity
    }

    private var refreshes = 0

    /**
     * change runs with the network object as its receiver, so calls such as add or addProperty
     * edit the network itself. The until check only runs on rows that already carry the new name.
     */
    private fun refreshAfter(change: JsonObject.() -> Unit, until: (List<String>) -> Boolean) {
        // A new name tells this refresh's network from an earlier refresh's answer.
        val name = "Acme ${++refreshes}"
        network.change()
        network.addProperty("name", name)
        menu.pull()
        // The menu is fetched at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FetchAndStoreMenuUseCaseCo.RequestDelayer.SPACING_MILLIS))
        waitFor { rows().any { it.startsWith(name) } && until(rows()) }
    }

    @Test
    fun `the menu shows the profile, the network, the screens the network allows, its apps and its custom menu`() {
        // The number in brackets on the network row is its unread count. The next test marks every
        // message read and expects the row to show the name alone.
        assertEquals(listOf("Ann Berg", "Acme (6)", "Tasks", "People", "Groups", "My groups", "Business units", "Departments", "Files", "Events",
            "Featured", "Payroll", "Welcome", "Handbook", "Q3 report", "Intranet"), rows())
    }

    @Test
    fun `a pull fetches the menu again and the network's unread count`() {
        // Marking every message as read by u1 leaves the refreshed network row without a count.
        // That is why until looks for a row equal to the new name.
        server.state.getAsJsonArray("messages").forEach { it.asJsonObject.add("readBy", "\"u1\"") }
        refreshAfter({ add("menu", """{"title": "Canteen", "url": "https://canteen.example.org/"}""") }) { it.contains("Acme 1") && it.last() == "Canteen" }
    }

    @Test
    fun `the profile, a page, a link and a file of the menu open, the file once storage is allowed`() {
        tap("Ann Berg")
        assertEquals("u1", started().getStringExtra(UserActivity.EXTRA_USER_EID))
        tap("Intranet")
        assertEquals(Intent.ACTION_VIEW to "https://intranet.example.org/", started().run { action to dataString })
        tap("Q3 report")
        // The first tap on a file only asks for storage permission, which is recorded as a started
        // activity. After the grant, the second tap queues one download.
        started() // the request for storage
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap("Q3 report")
        waitFor { shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount == 1 }
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.DOWNLOAD_STARTED) }
        tap("Welcome")
        // The page intent is delivered back to the same main activity, which then navigates to the
        // custom page.
        main.newIntent(started())
        waitFor { (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController.currentDestination!!.id == R.id.customPageFragment }
        val toasts = ShadowToast.shownToastCount()
        activity.onBackPressed()
        waitFor { rows().lastOrNull() == "Intranet" }
        // Going back returns to the menu without starting an activity or showing another toast.
        assertEquals(null to toasts, shadowOf(activity).nextStartedActivity to ShadowToast.shownToastCount())
    }

    @Test
    fun `a task created for the user reaches the menu`() {
        server.state.add("tasks", """{"eid": "t9", "networkEid": "n1", "title": "New", "authorEid": "u2", "assigneeEid": "u1"}""")
        // A CREATED task event, with no pull, is enough to give the tasks row a count of 1.
        server.notifyTask(server.state.find("tasks", "t9"), "CREATED")
        waitFor { rows().contains("Tasks (1)") }
    }

    @Test
    fun `organization, files and events show only where the network and the memberships allow`() {
        // A function, so each call reads the permissions array of the current network object.
        val userPermissions = { network.getAsJsonObject("endUserMetaData").getAsJsonArray("permissions") }
        // Each step changes one condition and waits for its effect. Without access_network_groups,
        // or on BASIC, Departments is hidden. With u1 removed from g3 and g5, it stays hidden on
        // ENTERPRISE until access_all_business_units is granted.
        refreshAfter({ userPermissions().remove(JsonPrimitive("access_network_groups")) }) { !it.contains("Departments") }
        refreshAfter({ userPermissions().add("access_network_groups"); addProperty("subscriptionType", "BASIC") }) { !it.contains("Departments") }
        listOf("g3", "g5").forEach { server.state.find("groups", it).getAsJsonArray("members").remove(JsonPrimitive("u1")) }
        refreshAfter({ addProperty("subscriptionType", "ENTERPRISE") }) { it.contains("Files") && !it.contains("Departments") }
        refreshAfter({ userPermissions().add("access_all_business_units") }) { it.contains("Departments") }
        // These permissions belong to the network itself, not to endUserMetaData. Removing
        // browse_files and turning events off hides Files and Events, while Departments stays.
        refreshAfter({ getAsJsonArray("permissions").remove(JsonPrimitive("browse_files")); addProperty("isEventsEnabled", false) }) {
            !it.contains("Files") && !it.contains("Events") && it.contains("Departments")
        }
    }
}
