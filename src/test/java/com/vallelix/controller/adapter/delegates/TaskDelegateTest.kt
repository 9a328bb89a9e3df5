/*
 * Binds task rows through a TaskDelegate inside a TileList and checks which views show under each
 * layout flag and that taps reach the delegate's two listeners. Each test builds its own list
 * through rows. Every listener call is added to taps as a string, so the order of that list
 * records the order of the calls.
 */
package com.vallelix.controller.adapter.delegates

import android.widget.CheckBox
import com.vallelix.ui.models.TaskUiModel.TaskItemUiModel
import nl.vallelix.quatra.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TaskDelegateTest {
    /**
     * The first test compares the whole list, so a call from the locked row would show up as an
     * extra entry.
     */
    private val taps = mutableListOf<String>()
    private val task = TaskItemUiModel(
        "t1", "Write report", isCompleted = false, isAllowedToChangeStatus = true, hasAttachments = true,
        showSharedIcon = true, dueDate = Date(1_700_000_000_000), assignmentLabel = "Assigned to Bo", completedByLabel = "",
    )

    /**
     * The first lambda gets the task id and the new completed state, and the second gets the id to
     * open. The redesign flag decides which set of views the row uses, as the two tests show.
     */
    private fun rows(redesign: Boolean) = TileList(
        TaskDelegate({ eid, done -> taps += "$eid done=$done" }, { taps += "open $it" }, taskRedesignEnabled = redesign)
    )

    @Test
    fun `a task row shows the task, toggles it through its listener and opens it`() {
        val tiles = rows(redesign = true)
        val row = tiles.show(task)
        assertEquals("Write report", row.text(R.id.titleTextView))
        assertTrue(row.shown(R.id.assigneeAvatar) && row.shown(R.id.attachmentsImageViewNew) && row.shown(R.id.sharedTaskIcon))
        assertFalse(row.shown(R.id.splitTaskIcon) || row.shown(R.id.assignmentTextView) || row.shown(R.id.attachmentsImageView))
        assertTrue(row.text(R.id.dueDateTextView).contains("2023"))

        // The bound task is not completed, so the toggle reports done=true. The container tap then
        // reports that t1 is opened.
        row.tap(R.id.completedCheckBoxContainer)
        row.tap(R.id.taskContainerLayout)
        val done = tiles.show(task.copy(isCompleted = true, dueDate = null))
        assertTrue(done.findViewById<CheckBox>(R.id.completedCheckBox).isChecked)
        assertFalse(done.shown(R.id.dueDateTextView))

        // Status changes are not allowed here, so the checkbox tap leaves the box unchecked and
        // adds nothing. That is why taps holds only the two earlier calls.
        val locked = tiles.show(task.copy(isAllowedToChangeStatus = false))
        locked.tap(R.id.completedCheckBoxContainer)
        assertFalse(locked.findViewById<CheckBox>(R.id.completedCheckBox).isChecked)
        assertEquals(listOf("t1 done=true", "open t1"), taps)
    }

    @Test
    fun `the older layout shows the assignment and completed-by labels instead`() {
        val row = rows(redesign = false).show(task.copy(completedByLabel = "Done by Ann"))
        assertEquals("Assigned to Bo", row.text(R.id.assignmentTextView))
        assertEquals("Done by Ann", row.text(R.id.completedByTextView))
        assertTrue(row.shown(R.id.attachmentsImageView))
        listOf(R.id.assigneeAvatar, R.id.attachmentsImageViewNew, R.id.sharedTaskIcon, R.id.dueDateTextView)
            .forEach { assertFalse(row.shown(it)) }
    }
}
