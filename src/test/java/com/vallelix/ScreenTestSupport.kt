/*
 * Helpers for Robolectric screen tests against a StubServer. Seed JSON can be edited before the
 * server starts, and startScreen opens the main screen before the screen under test. Other helpers
 * fire a pull to refresh, read text and choose entries in the message options sheet. The sheet
 * helpers search nested fragment managers and poll with waitFor, first for the sheet to appear and
 * then for it to close.
 */
package com.vallelix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.vallelix.feature.options.message.MessageOptionsFragment
import nl.vallelix.vallelix.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import stubserver.launchMainActivity
import stubserver.seed
import stubserver.waitFor

/** The start's seed, changed by [change]. */
fun seedWith(change: JsonObject.() -> Unit): String = JsonParser.parseString(seed()).asJsonObject.apply(change).toString()

/**
 * Returns the first object in the array named list whose eid equals eid; first throws
 * NoSuchElementException when none matches.
 */
fun JsonObject.find(list: String, eid: String): JsonObject = getAsJsonArray(list).map { it.asJsonObject }.first { it["eid"].asString == eid }

/**
 * Creates the array under list when it is absent. Inside also, add(list, it) is JsonObject's own
 * member, which Kotlin prefers over this extension, so there is no recursion.
 */
fun JsonObject.add(list: String, json: String) =
    (getAsJsonArray(list) ?: JsonArray().also { add(list, it) }).add(JsonParser.parseString(json))

/** Starts the app against [server], so that the session is on, then the screen that [intent] names. */
inline fun <reified T : Activity> startScreen(server: StubServer, intent: (Context) -> Intent): T {
    val main = launchMainActivity(server).get()
    // Elvis binds tighter than >, so a missing list or adapter counts as zero and the wait goes on
    // until the timeline holds an item.
    waitFor { main.findViewById<RecyclerView>(R.id.timelineRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
    // The intent is built with the main activity as its Context. setup() takes the new activity
    // through create, start and resume before it is returned.
    return Robolectric.buildActivity(T::class.java, intent(main)).setup().get()
}

/** What a user's pull does. */
fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Opens the options sheet from the action bar and chooses the option called [title]. */
fun FragmentActivity.chooseOption(title: String) {
    // Robolectric's shadow selects the action_options menu item as a click on it would.
    shadowOf(this).clickMenuItem(R.id.action_options)
    pickOption(title)
}

/**
 * Depth-first search: this manager's tag lookup first, then each fragment's child manager in
 * order, returning the first sheet found or null.
 */
private fun FragmentManager.sheet(): Fragment? =
    findFragmentByTag(MessageOptionsFragment.TAG) ?: fragments.asSequence().mapNotNull { it.childFragmentManager.sheet() }.firstOrNull()

/** Chooses the option called [title] of the options sheet that shows. */
fun FragmentActivity.pickOption(title: String) {
    // Kept as a lambda so each call reads the sheet afresh. Every child of the sheet's root view
    // is cast to TextView.
    val row = { (supportFragmentManager.sheet()?.view as? ViewGroup)?.children?.map { it as TextView }?.firstOrNull { it.text == title } }
    waitFor { row() != null }
    row()!!.performClick()
    // Returns only once no searched fragment manager holds the sheet any more.
    waitFor { supportFragmentManager.sheet() == null }
}

/**
 * Checks only this view's own visibility. Unlike the no-argument View.isShown(), a hidden parent
 * does not make it false.
 */
fun View.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
