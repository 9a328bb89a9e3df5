// The start: runs the app's MainActivity under Robolectric against the server stand-in, loaded
// with stubs/server/seed.json, and saves a picture of the screen. Run it with the README's start
// command; it is compiled with the tests, and its helpers serve the tests that start the app.
package stubserver

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.vallelix.dagger.AppModule
import com.vallelix.ui.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts [server], points the app at it, and launches MainActivity. */
fun launchMainActivity(server: StubServer): ActivityController<MainActivity> {
    val url = server.start()
    ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences(AppModule.ENVIRONMENT_PREFS, Context.MODE_PRIVATE)
        .edit().putString(AppModule.API_BASE_URL, url).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** Runs the main looper until [condition] holds, for at most ten seconds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun seed(): String = File("stubs/server/seed.json").readText()

/** Draws the activity's window into a PNG file. */
fun saveScreen(activity: Activity, file: File) {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1600dp")
class StartApp {
    @Test
    fun start() {
        val server = StubServer(seed())
        try {
            val activity = launchMainActivity(server).get()
            waitFor { activity.findViewById<androidx.recyclerview.widget.RecyclerView>(nl.vallelix.vallelix.R.id.timelineRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
            shadowOf(Looper.getMainLooper()).idle()
            val file = File("target/start.png").absoluteFile
            saveScreen(activity, file)
            println("Screen saved: $file")
        } finally {
            server.shutdown()
        }
    }
}
