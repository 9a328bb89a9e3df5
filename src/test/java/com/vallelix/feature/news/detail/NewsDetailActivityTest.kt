/*
 * Opens NewsDetailActivity against a seeded StubServer for one news message and checks what the
 * screen shows, what it records on the server, and where each link and option leads. Inside
 * startScreen's setup, open edits the news before the intent is built. Every screen therefore
 * loads a header image and a body with four kinds of link: external, a file on this server, a
 * user, and a page. Loading and server calls finish asynchronously, so assertions wait with
 * waitFor on server state or on screen text.
 */
package com.vallelix.feature.news.detail

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ImageView
import android.widget.TextView
import com.vallelix.chooseOption
import com.vallelix.feature.compose.message.ComposeMessageActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.find
import com.vallelix.seedWith
import com.vallelix.startScreen
import com.vallelix.text
import com.vallelix.ui.activities.MainActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import nl.vallelix.vallelix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.waitFor

/** The start's seed with acknowledgeable news on, and the news item asking for it. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailActivityTest {
    /**
     * The seed is edited before the StubServer is built from it, so the feature flag and
     * ackRequired are in place from the first request.
     */
    private val server = StubServer(seedWith {
        find("networks", "n1").getAsJsonObject("features").addProperty("acknowledgeableNews", true)
        find("messages", "m2").addProperty("ackRequired", true)
    })
    private val news get() = server.state.find("messages", "m2")

    @After
    fun stop() {
        // Clears the Rx error handler that the last test installs, so it does not carry over into
        // later tests.
        RxJavaPlugins.reset()
        server.shutdown()
    }

    private fun open(eid: String = "m2", withTranslation: Boolean = false) = startScreen<NewsDetailActivity>(server) {
        news.addProperty("headerImageUrl", "https://files.example.org/h.png")
        // The file link is built from this server's own URL. The user: link and the relative page
        // link are the other two internal kinds that are tapped below.
        news.addProperty("body", """<p>See <a href="https://example.org/q">the report</a> and <a href="${server.url()}networks/n1/files/f1">the sheet</a> by <a href="user:u2">Bo</a> in <a href="/networks/n1/pages/p2">the handbook</a></p>""")
        NewsDetailActivity.getStartIntent(it, "n1", eid, false, withTranslation)
    }

    /**
     * Clicks the span whose covered text equals text exactly. first throws if no span matches.
     */
    private fun NewsDetailActivity.tapLink(text: String) = findViewById<TextView>(R.id.message_body_text).let { body ->
        (body.text as Spanned).run { getSpans(0, length, ClickableSpan::class.java).first { subSequence(getSpanStart(it), getSpanEnd(it)).toString() == text } }
            .onClick(body)
    }

    @Test
    fun `the news shows with its translation and is recorded read`() {
        val activity = open(withTranslation = true)
        // Here the translation shows the body in capitals. readBy appears once the screen has
        // marked the news read.
        waitFor { activity.text(R.id.translationBodyHtmlTextView) == "SEE THE REPORT AND THE SHEET BY BO IN THE HANDBOOK" && activity.text(R.id.message_body_text) == "See the report and the sheet by Bo in the handbook" && news.has("readBy") }
        assertEquals(listOf("Quarterly results", "Cas de Wit", "See the report and the sheet by Bo in the handbook"),
            listOf(R.id.message_news_title_text_view, R.id.messageHeaderTextView, R.id.message_body_text).map { activity.text(it) })
        assertTrue(news.getAsJsonArray("readBy").any { it.asString == "u1" })
        // A drawable shows that the header image URL set in open was loaded.
        assertTrue(activity.findViewById<ImageView>(R.id.headerImageView).drawable != null)
    }

    @Test
    fun `the reader acknowledges the news, and a failed acknowledgement shows and the screen goes on`() {
        val activity = open()
        waitFor { activity.text(R.id.ackNewsTextView) == activity.getString(R.string.NEWS_ACK_REQUIRED) }
        // ackRequired is turned off here so the first acknowledgement fails. The screen must show
        // the failure toast and stay usable.
        news.addProperty("ackRequired", false)
        activity.findViewById<TextView>(R.id.acknowledgeButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ACTION_FAILED) }
        news.addProperty("ackRequired", true)
        activity.findViewById<TextView>(R.id.acknowledgeButton).performClick()
        waitFor { activity.text(R.id.ackNewsTextView) == activity.getString(R.string.NEWS_ACKNOWLEDGED) }
        // The second click succeeds, records u1 and hides the button.
        assertEquals("u1", news.getAsJsonArray("acknowledgedBy")[0].asString)
        assertTrue(!activity.findViewById<TextView>(R.id.acknowledgeButton).isShown)
    }

    @Test
    fun `a link opens, and a link to a file downloads once storage is allowed`() {
        val activity = open()
        waitFor { activity.text(R.id.message_body_text).contains("the report") }
        activity.tapLink("the report")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW to "https://example.org/q", shadowOf(activity).nextStartedActivity.run { action to dataString })
        activity.tapLink("the sheet")
        // The first tap on the file link only asks for storage. After the grant, the same tap
        // queues a download.
        waitFor { shadowOf(activity).lastRequestedPermission?.requestedPermissions?.get(0) == Manifest.permission.WRITE_EXTERNAL_STORAGE }
        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.tapLink("the sheet")
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        waitFor { downloads.requestCount == 1 }
        // The queued download uses a file URL rather than the tapped server link.
        assertEquals("https://files.example.org/q3.pdf", shadowOf(downloads.getRequest(0)).uri.toString())
        activity.tapLink("Bo")
        waitFor { shadowOf(activity).nextStartedActivity?.getStringExtra(UserActivity.EXTRA_USER_EID) == "u2" }
        activity.tapLink("the handbook")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The page link starts the main activity. Building that activity from the intent shows
        // that it opens the page, whose title becomes the action bar title.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { main.supportActionBar!!.title == "Handbook" }
    }

    @Test
    fun `the options of the sheet reach the server`() {
        val activity = open()
        // The options are chosen one after another on the same screen. Their effects are checked
        // on server.state afterwards.
        activity.chooseOption("Turn notifications on")
        activity.chooseOption("Report user")
        waitFor { server.state.getAsJsonArray("reports")?.size() == 1 }
        assertEquals("u3", server.state.getAsJsonArray("reports")[0].asJsonObject["userEid"].asString)
        // Read only after waiting for the report, which was chosen after the subscription.
        assertEquals("u1", news.getAsJsonArray("subscribers")[0].asString)
        activity.chooseOption("Translate")
        waitFor { activity.text(R.id.translationBodyHtmlTextView).startsWith("SEE THE REPORT") }
        // u1, the reader, becomes the author before Unpin and Edit are chosen.
        news.addProperty("authorEid", "u1")
        activity.chooseOption("Unpin")
        waitFor { !news.has("pinnedBy") }
        activity.chooseOption("Edit")
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == ComposeMessageActivity::class.java.name }
    }

    @Test
    fun `news that does not load says so, and a message that is not news ends the stream with an error`() {
        val errors = mutableListOf<Throwable>()
        // Collects Rx errors that reach the global handler instead of letting them fail the test.
        // The handler is reset in stop.
        RxJavaPlugins.setErrorHandler { errors += it }
        // m9 is not in the seed, so loading fails and the failure toast shows.
        val missing = open("m9")
        waitFor { ShadowToast.getTextOfLatestToast() == missing.getString(R.string.ACTION_FAILED) }
        // m1 exists but is not news. The resulting ClassCastException reaches the Rx error handler
        // as a cause.
        org.robolectric.Robolectric.buildActivity(NewsDetailActivity::class.java, NewsDetailActivity.getStartIntent(missing, "n1", "m1", false))
            .setup()
        waitFor { errors.any { it.cause is ClassCastException } }
    }
}
