package com.vallelix.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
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
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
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
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }

    /** A destination that another screen of this one asks for (see NavigateTo.toIntent). */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        (supportFragmentManager.primaryNavigationFragment as NavHostFragment?)?.navController?.handleDeepLink(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /** Each item of the action bar is a destination of the navigation graph, which shows once the session has started. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val host = supportFragmentManager.primaryNavigationFragment as NavHostFragment? ?: return false
        host.navController.navigate(item.itemId)
        return true
    }
}
