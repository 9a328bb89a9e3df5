/*
 * Hosts a search screen whose list fragment and hint depend on the SearchType carried by the
 * intent, which the companion factories build. onCreate reads the network eid, finishing at once
 * if it is absent, and the type. It adds the matching list fragment on first creation and
 * registers the debouncer with the lifecycle. onCreateOptionsMenu builds the toolbar SearchView:
 * typing goes through the debouncer, and submits go straight to SearchViewModel.search. Search
 * intents that arrive later copy their query into that view.
 */
package com.vallelix.feature.search

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider

import com.vallelix.feature.file.list.FilesListFragment
import com.vallelix.feature.search.SearchActivity.SearchType.FILES
import com.vallelix.feature.search.SearchActivity.SearchType.GROUPS
import com.vallelix.feature.search.SearchActivity.SearchType.MY_BUSINESS_UNITS
import com.vallelix.feature.search.SearchActivity.SearchType.MY_DEPARTMENTS
import com.vallelix.feature.search.SearchActivity.SearchType.MY_GROUPS
import com.vallelix.feature.search.SearchActivity.SearchType.USERS
import com.vallelix.feature.settings.notification.group.GroupNotificationSettingsFragment
import com.vallelix.feature.user.list.UserListFragment
import com.vallelix.ui.fragments.GroupsListFragment
import com.vallelix.ui.view.Debouncer
import com.vallelix.util.NetworkColorUtils
import com.vallelix.util.UiUtils

import dagger.android.AndroidInjection

import javax.inject.Inject

import nl.vallelix.quatra.R
import nl.vallelix.vallelix.databinding.ActivitySearchUserBinding

class SearchActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySearchUserBinding

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var searchViewModel: SearchViewModel

    private lateinit var searchType: SearchType
    private lateinit var searchView: SearchView

    /**
     * Typed text reaches the view model only through onActivated. It is registered as a lifecycle
     * observer in onCreate, so it is tied to this activity's lifecycle.
     */
    private val searchDebounce = object : Debouncer<String>() {
        override fun onActivated(data: String) {
            searchViewModel.search(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the view model lookup below, which uses the injected factory.
        AndroidInjection.inject(this)

        binding = ActivitySearchUserBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        NetworkColorUtils.updateToolbarAndStatusBarColors(this, binding.toolbar)

        searchViewModel = ViewModelProvider(this, viewModelFactory).get(SearchViewModel::class.java)

        // Without a network eid the activity ends before any fragment is added, the intent is
        // handled or the debouncer is registered.
        val networkEid = intent?.getStringExtra(NETWORK_EID) ?: run {
            finish()
            return
        }
        // A missing type falls back to USERS.
        searchType = intent?.getSerializableExtra(SEARCH_TYPE) as SearchType? ?: USERS

        // Runs only on first creation. After a configuration change the fragment manager restores
        // the existing fragment, and replacing it again would recreate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(
                R.id.searchListFrameLayout,
                when (searchType) {
                    USERS -> UserListFragment.getNetworkUsersInstance(networkEid)
                    GROUPS -> GroupsListFragment.ofSearch(networkEid)
                    // FILES intents must carry PARENT_FOLDER_EID, because the !! throws
                    // NullPointerException when it is absent. Of the factories, only
                    // getFilesSearchIntent sets it.
                    FILES -> FilesListFragment.newInstance(
                        intent.getStringExtra(PARENT_FOLDER_EID)!!,
                        isSearching = true
                    )
                    MY_GROUPS -> GroupNotificationSettingsFragment.ofSearchMyBasicGroups(networkEid)
                    MY_BUSINESS_UNITS -> GroupNotificationSettingsFragment.ofSearchMyBusinessUnits(networkEid)
                    MY_DEPARTMENTS -> GroupNotificationSettingsFragment.ofSearchMyDepartments(networkEid)
                }
            ).commit()
        }

        // Applies any search query that came with the launching intent.
        handleIntent(intent)

        lifecycle.addObserver(searchDebounce)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_user_menu, menu)

        NetworkColorUtils.setMenuIconsTint(menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // maxWidth at Integer.MAX_VALUE lets the field stretch across the toolbar. Expanding and
        // de-iconifying it opens it ready for typing rather than as an icon.
        searchView = (menu.findItem(R.id.search).actionView as SearchView).apply {
            setSearchableInfo(searchManager.getSearchableInfo(componentName))
            maxWidth = Integer.MAX_VALUE
            onActionViewExpanded()
            setIconifiedByDefault(true)
            isIconified = false
        }

        // An explicit SEARCH_HINT takes priority. getFilesSearchIntent stores null when no hint is
        // given, so a files search without one falls through to MENU_ITEM_FILES. The chosen text
        // is then inserted into the SEARCH_IN_HINT format string.
        val searchHint = intent.extras?.getString(SEARCH_HINT) ?: when (searchType) {
            USERS -> getString(R.string.MENU_ITEM_PERSONS)
            GROUPS -> getString(R.string.MENU_ITEM_GROUPS)
            FILES -> getString(R.string.MENU_ITEM_FILES)
            MY_GROUPS -> getString(R.string.MENU_ITEM_GROUPS)
            MY_BUSINESS_UNITS -> getString(R.string.NOTIFICATION_TITLE_business_unit)
            MY_DEPARTMENTS -> getString(R.string.NOTIFICATION_TITLE_department)
        }
        searchView.queryHint = getString(R.string.SEARCH_IN_HINT, searchHint)

        // Zeroes the left margin of the SearchView's internal edit frame, so the text starts at
        // the view's edge.
        val searchEditFrame = searchView.findViewById<LinearLayout>(R.id.search_edit_frame)
        (searchEditFrame.layoutParams as LinearLayout.LayoutParams).leftMargin = 0

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // A submit searches at once, skipping the debounce. Returning true tells SearchView
            // the query was handled, so it does not perform its default submit action.
            override fun onQueryTextSubmit(query: String): Boolean {
                searchViewModel.search(query)
                return true
            }

            // Every edit, including clearing the field, goes through the debouncer instead of
            // straight to the view model.
            override fun onQueryTextChange(newText: String?): Boolean {
                searchDebounce.debounce(newText.toString())
                return true
            }
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up hides the keyboard and finishes this activity instead of navigating to a parent
        // screen.
        if (item.itemId == android.R.id.home) {
            UiUtils.hideSoftKeyboard(this)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Later search intents delivered to this instance update the query field in the same way as
     * the launching one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onBackPressed() {
        UiUtils.hideSoftKeyboard(this)
        super.onBackPressed()
    }

    private fun handleIntent(intent: Intent) {
        // Only ACTION_SEARCH intents are read for SearchManager.QUERY. setQuery with submit false
        // fills the field without calling onQueryTextSubmit.
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            searchView.setQuery(query, false)
        }
    }

    /**
     * Selects both the list fragment in onCreate and the default hint in onCreateOptionsMenu, and
     * it travels as a Serializable extra.
     */
    enum class SearchType {
        USERS,
        GROUPS,
        FILES,
        MY_GROUPS,
        MY_BUSINESS_UNITS,
        MY_DEPARTMENTS
    }

    companion object {
        /**
         * Extra keys shared by the factories below and the reads in onCreate and
         * onCreateOptionsMenu.
         */
        private const val NETWORK_EID = "NETWORK_EID"
        private const val SEARCH_TYPE = "SEARCH_TYPE"
        private const val SEARCH_HINT = "SEARCH_HINT"
        private const val PARENT_FOLDER_EID = "PARENT_FOLDER_EID"

        /**
         * Each factory sets the network eid and a fixed SearchType. Only getFilesSearchIntent also
         * adds a parent folder and an optional hint.
         */
        @JvmStatic
        fun getUserSearchIntent(context: Context, networkEid: String): Intent = Intent(
            context,
            SearchActivity::class.java
        ).apply {
            putExtra(NETWORK_EID, networkEid)
            putExtra(SEARCH_TYPE, USERS)
        }

        @JvmStatic
        fun getGroupsSearchIntent(context: Context, networkEid: String): Intent = Intent(
            context,
            SearchActivity::class.java
        ).apply {
            putExtra(NETWORK_EID, networkEid)
            putExtra(SEARCH_TYPE, GROUPS)
        }

        /**
         * parentFolderEid is required here because onCreate dereferences it with !! for FILES.
         */
        @JvmStatic
        fun getFilesSearchIntent(
            context: Context,
            networkEid: String,
            parentFolderEid: String,
            searchHint: String? = null
        ): Intent = Intent(
            context,
            SearchActivity::class.java
        ).apply {
            putExtra(NETWORK_EID, networkEid)
            putExtra(SEARCH_TYPE, FILES)
            putExtra(PARENT_FOLDER_EID, parentFolderEid)
            putExtra(SEARCH_HINT, searchHint)
        }

        @JvmStatic
        fun getMyBasicGroupsSearchIntent(context: Context, networkEid: String): Intent = Intent(
            context,
            SearchActivity::class.java
        ).apply {
            putExtra(NETWORK_EID, networkEid)
            putExtra(SEARCH_TYPE, MY_GROUPS)
        }

        @JvmStatic
        fun getMyBusinessUnitsSearchIntent(context: Context, networkEid: String): Intent = Intent(
            context,
            SearchActivity::class.java
        ).apply {
            putExtra(NETWORK_EID, networkEid)
            putExtra(SEARCH_TYPE, MY_BUSINESS_UNITS)
        }

        @JvmStatic
        fun getMyDepartmentsSearchIntent(context: Context, networkEid: String): Intent = Intent(
            context,
            SearchActivity::class.java
        ).apply {
            putExtra(NETWORK_EID, networkEid)
            putExtra(SEARCH_TYPE, MY_DEPARTMENTS)
        }
    }
}
