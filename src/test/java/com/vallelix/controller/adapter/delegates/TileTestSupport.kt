/*
 * Lets delegate tests bind UI models in a real RecyclerView inside a Robolectric activity and read
 * back the row views. TileList wires the given delegates into one DelegatableAdapter. Its show
 * method sends items through a diff and then forces a measure and layout on the spot, so the view
 * holder exists when it returns. The top-level values and View extensions give tests shared models
 * and services, plus short ways to read text and visibility and to click.
 */
package com.vallelix.controller.adapter.delegates

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.controller.adapter.DelegatableAdapter
import com.vallelix.ui.CommonDiffUtilCallback
import com.vallelix.ui.models.BodyUiModel
import com.vallelix.ui.models.TimestampUiModel
import com.vallelix.usecase.StringProvider
import com.vallelix.util.DateUtil
import org.robolectric.Robolectric

/** A RecyclerView with a DelegatableAdapter in an activity, as a screen holds the tiles. */
class TileList(vararg delegates: AdapterDelegate<*, *>) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val adapter = DelegatableAdapter().apply { delegates.forEach { addDelegate(it) } }
    private val list = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        // With no item animator, a changed item is rebound without an animation, so no extra view
        // is left in the list.
        itemAnimator = null
        adapter = this@TileList.adapter
    }

    init {
        activity.setContentView(list)
    }

    /** Shows the items, and returns the view of the one at [position]. */
    fun show(vararg items: Any, position: Int = 0): View {
        // The diff compares the adapter's current items with the new ones, so calling show again
        // on one TileList updates the rows that are already there.
        adapter.setItemsWithDiffs(items.toList(), CommonDiffUtilCallback(adapter.items, items.toList()))
        // The width is fixed at exactly 1080 px and the height may grow up to 100000, so every
        // item is laid out and a holder exists for any position shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Throws if no holder was laid out at position, for example when position is past the last
        // item.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}

val context get() = org.robolectric.RuntimeEnvironment.getApplication()
val strings get() = StringProvider(context)
val dates = DateUtil()
val body = BodyUiModel("<p>Hello <a href=\"user:u2\">Bo</a>, see <a href=\"https://example.org\">this</a></p>", isTruncated = true, isReadMoreVisible = true)
val plainBody = BodyUiModel("Plain")
val anHourAgo get() = TimestampUiModel(System.currentTimeMillis() - 3_600_000, isEdited = true)

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
fun View.tap(id: Int) = findViewById<View>(id).performClick()

/** Taps the link span of [textView] whose text starts with [linkText]. */
fun tapLink(textView: TextView, linkText: String) {
    val text = textView.text as Spanned
    text.getSpans(0, text.length, ClickableSpan::class.java)
        .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)).startsWith(linkText) }
        .onClick(textView)
}
