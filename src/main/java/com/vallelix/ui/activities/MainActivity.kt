/*
 * Starts the session on first creation, then installs a NavHostFragment for the main graph and
 * opens any custom page that the launching intent asks for. Until the host exists, menu selections
 * and page requests are ignored; a failed session shows a toast and leaves no host.
 */
package com.vallelix.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.vallelix.usecase.StartSessionUseCase
import dagger.android.AndroidInjection
import kotlinx.coroutines.launch
import nl.vallelix.vallelix.R
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

/** The start: loads the signed-in user and network, then shows the app's navigation from the timeline. */
class MainActivity : AppCompatActivity() {
    @Inject
    lateinit var startSessionUseCase: StartSessionUseCase

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects before super.onCreate so that the field is set before restored fragments run.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the host, so the session is not started
        // again.
        if (savedInstanceState != null) return
        lifecycleScope.launch {
            try {
                startSessionUseCase.execute()
            } catch (e: IOException) {
                Toast.makeText(this@MainActivity, R.string.SESSION_FAILED, Toast.LENGTH_LONG).show()
                return@launch
            } catch (e: HttpException) {
                Toast.makeText(this@MainActivity, R.string.SESSION_FAILED, Toast.LENGTH_LONG).show()
                return@launch
            }
            val host = NavHostFragment.create(R.xml.nav_main)
            // commitNow makes the host primary at once, so openPage below finds it.
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
            openPage(intent)
        }
    }

    /** The MainActivity on top opens a page on its graph's screens. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openPage(intent)
    }

    /** The custom page that a screen asks for (see NavigateTo.toIntent), once the session has started. */
    private fun openPage(intent: Intent) {
        // Before the session has started there is no primary host, and the request is dropped.
        val host = supportFragmentManager.primaryNavigationFragment as NavHostFragment? ?: return
        // The page eid goes to customPageFragment as its "pageEid" argument.
        intent.getStringExtra(PAGE_EID)?.let { host.navController.navigate(R.id.customPageFragment, bundleOf("pageEid" to it)) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /** Each item of the action bar is a destination of the navigation graph, which shows once the session has started. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val host = supportFragmentManager.primaryNavigationFragment as NavHostFragment? ?: return false
        // The item's id serves as the destination id.
        host.navController.navigate(item.itemId)
        return true
    }

    companion object {
        const val PAGE_EID = "PAGE_EID"
    }
}
