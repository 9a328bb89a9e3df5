/*
 * Robolectric tests of the task list and task detail screens against a stub server seeded with
 * four tasks: one with an HTML body, attachments and a comment, one assigned to a group, one split
 * over three assignees, and one to be deleted. Tests navigate with the nav controller, wait for
 * the detail's status checkbox to show the task title, then tap views or toolbar menu items. They
 * check results on screen and in the server state, which the task lookup reads live. Server
 * notifications drive the refetch test, and each test shuts its server down afterwards.
 */
package com.vallelix.ui.fragments.tasks

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.add
import com.vallelix.controller.adapter.delegates.tapLink
import com.vallelix.feature.file.detail.FullscreenImageActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.find
import com.vallelix.seedWith
import com.vallelix.text
import com.vallelix.ui.activities.MainActivity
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
import stubserver.waitFor

/** The start's seed with a task of the user's own, a task of a group the user is in, and a split task. */
@RunWith(RobolectricTestRunner::class)
class TasksTest {
    /**
     * The attachments of t1 are ordered pdf, a.png, b.png, so adapter position 2 is b.png, the
     * second of the task's images.
     */
    private val server = StubServer(seedWith {
        listOf("""{"eid": "i1", "name": "a.png", "mimeType": "image/png", "url": "https://f.example.org/a.png"}""",
            """{"eid": "i2", "name": "b.png", "mimeType": "image/png", "url": "https://f.example.org/b.png"}""",
            """{"eid": "d1", "name": "list.pdf", "mimeType": "application/pdf", "url": "https://f.example.org/list.pdf"}""").forEach { add("files", it) }
        // The body has a web link and a user: link, so it renders as "See the shop for Cas" and
        // each link can be tapped on its own.
        add("tasks", """{"eid": "t1", "networkEid": "n1", "title": "Order chairs", "body": "See <a href=\"https://example.org/c\">the shop</a> for <a href=\"user:u3\">Cas</a>",
            "authorEid": "u1", "createdAt": 1765700000000, "dueDate": 4117996800000, "assigneeEid": "u2", "attachments": ["d1", "i1", "i2"],
            "comments": [{"eid": "t1c1", "authorEid": "u2", "body": "On it", "createdAt": 1765700600000}]}""")
        // t2 is assigned to a group and has no completedBy array until one of the tests completes
        // it.
        add("tasks", """{"eid": "t2", "networkEid": "n1", "title": "Water plants", "authorEid": "u2", "createdAt": 1, "assigneeGroupEid": "g1"}""")
        // t3 has three assignees and one completer, which the detail shows as "1 of 3 done".
        add("tasks", """{"eid": "t3", "networkEid": "n1", "title": "Sign form", "authorEid": "u2", "createdAt": 2, "assignees": ["u1", "u2", "u3"],
            "completedBy": ["u2"]}""")
        add("tasks", """{"eid": "t4", "networkEid": "n1", "title": "Old task", "authorEid": "u1", "createdAt": 3, "assigneeEid": "u1"}""")
    })
    private val activity: MainActivity = launchMainActivity(server).get()
    /**
     * The getter reads the nav host on every use, not once at construction.
     */
    private val navController get() = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
    /**
     * The property returns a lookup function, so task("t1") always reads the current server state,
     * including changes made by the app.
     */
    private val task get() = { eid: String -> server.state.find("tasks", eid) }

    init {
        waitFor { activity.supportFragmentManager.primaryNavigationFragment != null }
    }

    @After
    fun stop() = server.shutdown()

    private fun open(eid: String) {
        navController.navigate(R.id.taskDetailFragment, TaskDetailFragmentArgs(eid).toBundle())
        // The status checkbox shows the task title, so non-empty text marks the detail as loaded.
        waitFor { activity.findViewById<CheckBox>(R.id.taskStatusCheckBox)?.text?.isNotEmpty() == true }
    }

    private fun Activity.tapMenuItem(id: Int) {
        // The view tree is walked level by level from the decor view: each level is the children
        // of the previous level's ViewGroups, and an empty level ends the sequence. The first
        // ActionMenuView found handles the item, and first() throws if the toolbar has none.
        val views = generateSequence(listOf(window.decorView)) { level -> level.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.ifEmpty { null } }
        views.flatten().filterIsInstance<ActionMenuView>().first().menu.performIdentifierAction(id, 0)
    }

    private val status get() = activity.findViewById<CheckBox>(R.id.taskStatusCheckBox)

    @Test
    fun `the list shows the tasks, checks one off and opens one`() {
        navController.navigate(R.id.taskListFragment)
        val list = { activity.findViewById<RecyclerView>(R.id.tasksRecyclerView) }
        // The list holds all four seeded tasks, though only the first three titles are checked.
        waitFor { list()?.adapter?.itemCount == 4 }
        val row = { index: Int -> list().findViewHolderForAdapterPosition(index)!!.itemView }
        assertEquals(listOf("Order chairs", "Water plants", "Sign form"), (0..2).map { row(it).findViewById<TextView>(R.id.titleTextView).text.toString() })
        // Ticking row 1 (t2) must write one completer into the server's task.
        row(1).findViewById<View>(R.id.completedCheckBox).performClick()
        waitFor { task("t2").getAsJsonArray("completedBy")?.size() == 1 }
        row(0).performClick()
        waitFor { status?.text == "Order chairs" }
    }

    @Test
    fun `the detail shows the task, completes it and opens it again, edits and deletes it`() {
        open("t1")
        assertEquals(listOf("Ann Berg", "See the shop for Cas", "Bo Jansen"), listOf(R.id.authorTextView, R.id.message_body_text, R.id.assigneeNameTextView).map { activity.text(it) })
        // The due date timestamp must format with the year 2100, and the assignees container stays
        // hidden for a single assignee.
        assertTrue(activity.text(R.id.dueDateTextView).contains("2100") && !activity.findViewById<View>(R.id.assigneesClickContainer).isShown)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).adapter!!.itemCount)
        // The first tap completes the task and shows who did it; the second tap must empty
        // completedBy again.
        status.performClick()
        waitFor { task("t1").getAsJsonArray("completedBy")?.size() == 1 && activity.text(R.id.completedByNameTextView) == "Ann Berg" }
        status.performClick()
        waitFor { task("t1").getAsJsonArray("completedBy").size() == 0 }
        activity.tapMenuItem(R.id.editTask)
        waitFor { navController.currentDestination!!.id == R.id.createTaskFragment }
        assertEquals("t1", navController.currentBackStackEntry!!.arguments!!.getString("taskEid"))
        // Going back to the timeline without popping it leaves a known back stack for the next
        // open.
        navController.popBackStack(R.id.timelineFragment, false)
        open("t3")
        assertEquals("1 of 3 done", activity.text(R.id.assigneesCompletedByTextView))
        activity.findViewById<View>(R.id.assigneesClickContainer).performClick()
        // The click on the assignees of a split task starts an activity carrying the task eid.
        assertEquals("t3", shadowOf(activity).nextStartedActivity.getStringExtra("taskEid"))
        navController.popBackStack(R.id.timelineFragment, false)
        open("t4")
        // t4 was written by the same user as t1, whose detail offers the delete; on success the
        // app returns to the timeline and the task is gone from the server.
        activity.tapMenuItem(R.id.removeTask)
        waitFor { navController.currentDestination!!.id == R.id.timelineFragment }
        assertTrue(server.state.getAsJsonArray("tasks").none { it.asJsonObject["eid"].asString == "t4" })
    }

    @Test
    fun `an image opens among the task's images, a file downloads once storage is allowed, and a link opens`() {
        open("t1")
        val attachment = { index: Int -> activity.findViewById<RecyclerView>(R.id.attachmentsRecyclerView).findViewHolderForAdapterPosition(index)!!.itemView }
        // Tapping b.png must open the viewer at position 1 with the names of the task's two
        // images.
        attachment(2).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        shadowOf(activity).nextStartedActivity.run { assertEquals(1 to "b.png", getIntExtra(FullscreenImageActivity.EXTRA_POSITION, -1) to getStringArrayListExtra(FullscreenImageActivity.EXTRA_NAMES)!![1]) }
        // The pdf tap without storage permission only requests it; granting and tapping again
        // enqueues one download and shows a snackbar.
        attachment(0).performClick()
        waitFor { shadowOf(activity).lastRequestedPermission != null }
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        attachment(0).performClick()
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        waitFor { downloads.requestCount == 1 && activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        tapLink(activity.findViewById(R.id.message_body_text), "the shop")
        waitFor { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        tapLink(activity.findViewById(R.id.message_body_text), "Cas")
        // Each evaluation takes the next started intent, so the browser intent still queued from
        // the previous step is passed over before the profile intent for u3 matches.
        waitFor { shadowOf(activity).nextStartedActivity?.getStringExtra(UserActivity.EXTRA_USER_EID) == "u3" }
    }

    @Test
    fun `a task event from the server refetches the task, and one that fails to refetch stops none that follow`() {
        open("t2")
        // With the network eid changed to n9, each of the two events must end in a toast, one per
        // event, so the first failure does not stop the second from being handled.
        task("t2").addProperty("networkEid", "n9")
        listOf("COMPLETED", "ONGOING").forEachIndexed { index, event ->
            server.notifyTask(task("t2"), event)
            waitFor { ShadowToast.shownToastCount() == index + 1 }
        }
        task("t2").addProperty("networkEid", "n1")
        // Restoring n1 and adding u3 as a completer lets the next event's refetch show the task
        // checked and completed by Cas de Wit.
        task("t2").add("completedBy", "\"u3\"")
        server.notifyTask(task("t2"), "COMPLETED")
        waitFor { status.isChecked && activity.text(R.id.completedByNameTextView) == "Cas de Wit" }
        // Emptying completedBy again, the ONGOING event must uncheck the status.
        task("t2").getAsJsonArray("completedBy").remove(0)
        server.notifyTask(task("t2"), "ONGOING")
        waitFor { !status.isChecked }
    }

    @Test
    fun `the comments and the composer show under the task`() {
        open("t1")
        val comments = { activity.findViewById<RecyclerView>(R.id.commentsRecycler).adapter!!.itemCount }
        // The seeded comment is the one expected at the start; sending "Ordered" must add a
        // second.
        waitFor { comments() == 1 }
        activity.findViewById<EditText>(R.id.commentContentEditText).setText("Ordered")
        activity.findViewById<View>(R.id.commentSendButton).performClick()
        waitFor { comments() == 2 }
    }

    @Test
    fun `a task that does not load says so, and a refused delete is passed over`() {
        // t9 is not seeded, so the detail shows the failure toast and is popped before t1 is
        // opened.
        navController.navigate(R.id.taskDetailFragment, TaskDetailFragmentArgs("t9").toBundle())
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ACTION_FAILED) }
        navController.popBackStack()
        open("t1")
        // With another author the delete is refused; nothing arrives to wait for, so the test
        // waits half a second of real time and then checks the detail is still the current
        // destination.
        task("t1").addProperty("authorEid", "u2")
        activity.tapMenuItem(R.id.removeTask)
        val refused = System.currentTimeMillis() + 500
        waitFor { System.currentTimeMillis() > refused }
        assertEquals(R.id.taskDetailFragment, navController.currentDestination!!.id)
    }
}
