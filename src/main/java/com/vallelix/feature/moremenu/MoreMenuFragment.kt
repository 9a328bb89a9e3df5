/*
 * Builds the more menu as text rows in a vertical layout, inside a scroll view inside a
 * swipe-to-refresh layout. The view model is subscribed once with the stored network eid. Each
 * state it publishes clears the rows and rebuilds them: first the profile section when a profile
 * exists, then the network's apps and its custom menu. After rebuilding, the fragment acts on the
 * state's navigation, download, permission and error values. Taps either call the view model or
 * start screens directly.
 */
package com.vallelix.feature.moremenu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vallelix.error.ErrorHandler
import com.vallelix.extensions.addRow
import com.vallelix.extensions.startActivityOrInform
import com.vallelix.feature.search.SearchActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.navigation.NavigateToFile
import com.vallelix.ui.navigation.toIntent
import com.vallelix.util.PermissionUtil
import com.vallelix.util.SharedStorageUtils
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import nl.vallelix.vallelix.R
import javax.inject.Inject

/**
 * The more menu: the user's profile, the network with its unread count, the app's screens that the
 * network and the user's memberships allow, the network's apps and its custom menu. A pull refreshes.
 */
@FlowPreview
@ExperimentalCoroutinesApi
class MoreMenuFragment : Fragment(), Observer<MoreMenuState> {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var sharedStorageUtils: SharedStorageUtils

    private lateinit var viewModel: MoreMenuViewModel
    private lateinit var networkEid: String
    private var rows: LinearLayout? = null

    /**
     * Injection comes before super.onAttach, so the injected fields are set before onCreate reads
     * them.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes creation fail when no network eid is stored.
        networkEid = sharedStorageUtils.networkEid!!
        viewModel = ViewModelProvider(this, viewModelFactory)[MoreMenuViewModel::class.java]
        // A recreated fragment gets the same view model back from the provider, so it subscribes
        // only on first creation.
        if (savedInstanceState == null) viewModel.subscribe(networkEid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Observing with the view's lifecycle owner drops the observer when the view is destroyed,
        // so states stop arriving while rows is null.
        viewModel.observeUiState(viewLifecycleOwner, this)
        return SwipeRefreshLayout(context).apply {
            // The id lets the refresh layout save and restore its view state.
            id = R.id.refreshLayout
            addView(ScrollView(context).apply { addView(rows) })
            setOnRefreshListener {
                viewModel.refresh(networkEid)
                // The spinner is cleared at once. It does not wait for the refresh to finish.
                isRefreshing = false
            }
        }
    }

    override fun onDestroyView() {
        // This releases the destroyed view while the fragment may live on in the back stack.
        // onChanged then returns early.
        rows = null
        super.onDestroyView()
    }

    override fun onChanged(state: MoreMenuState?) {
        state ?: return
        val rows = rows ?: return
        val context = requireContext()
        // All rows are rebuilt on every state, so their order follows the code below and old rows
        // never linger.
        rows.removeAllViews()
        val row = rows::addRow
        state.profile?.let { profile ->
            row(profile.profile.name) { viewModel.openProfile() }
            // Tapping the network row refreshes the menu.
            row(counted(profile.network.name, state.badgeCount)) { viewModel.refresh(networkEid) }
            // The comparison to true hides the tasks row when the menu or its toggles are null.
            if (state.menu?.toggles?.isTaskManagementEnabled == true) {
                row(counted(getString(R.string.TASKS), state.newTasks)) { findNavController().navigate(R.id.taskListFragment) }
            }
            row(getString(R.string.MENU_ITEM_PERSONS)) { startActivity(SearchActivity.getUserSearchIntent(context, networkEid)) }
            row(getString(R.string.MENU_ITEM_GROUPS)) { startActivity(SearchActivity.getGroupsSearchIntent(context, networkEid)) }
            row(getString(R.string.MY_GROUPS)) { startActivity(SearchActivity.getMyBasicGroupsSearchIntent(context, networkEid)) }
            if (profile.canViewOrganization) {
                row(getString(R.string.NOTIFICATION_TITLE_business_unit)) { startActivity(SearchActivity.getMyBusinessUnitsSearchIntent(context, networkEid)) }
                row(getString(R.string.NOTIFICATION_TITLE_department)) { startActivity(SearchActivity.getMyDepartmentsSearchIntent(context, networkEid)) }
            }
            if (profile.canViewFiles) {
                row(getString(R.string.MENU_ITEM_FILES)) { startActivity(SearchActivity.getFilesSearchIntent(context, networkEid, ROOT_FOLDER)) }
            }
            // Events show on the timeline.
            if (profile.canViewEvents) row(getString(R.string.EVENTS)) { findNavController().popBackStack(R.id.timelineFragment, false) }
            row(getString(R.string.FEATURED)) { findNavController().navigate(R.id.featuredFragment) }
        }
        // The network's apps and the custom menu are listed even when no profile exists.
        state.menu?.legacyEntries?.forEach { app -> row(app.name) { context.startActivityOrInform(Intent(Intent.ACTION_VIEW, Uri.parse(app.appEntry))) } }
        state.menu?.menu?.forEach { entry -> row(entry.title) { open(entry.navigateTo) } }

        (state.navigateTo.get(state) as? MoreMenuResult.Navigation.Profile)?.let {
            // Only the Profile navigation is acted on here; other navigation values are ignored.
            startActivity(UserActivity.getStartIntent(context, networkEid, it.user.eid))
        }
        state.downloadStarted.get(state)?.let { Toast.makeText(context, R.string.DOWNLOAD_STARTED, Toast.LENGTH_SHORT).show() }
        state.askForStoragePermission.get(state)?.let { PermissionUtil.ensureStoragePermission(requireActivity()) }
        state.error.get(state)?.let { ErrorHandler.handleError(requireActivity(), it) }
    }

    /**
     * A count above zero is added through the COUNTED format, for example a title with 3 new
     * tasks. A count of 0 or less leaves the text unchanged.
     */
    private fun counted(text: String, count: Int) = if (count > 0) getString(R.string.COUNTED, text, count) else text

    private fun open(navigateTo: NavigateTo) {
        // A file entry is downloaded through the view model. Any other target becomes an intent,
        // and a null intent does nothing.
        when (navigateTo) {
            is NavigateToFile -> viewModel.downloadFile(navigateTo.networkEid, navigateTo.fileEid)
            else -> navigateTo.toIntent(requireContext(), networkEid)?.let { requireContext().startActivityOrInform(it) }
        }
    }

    companion object {
        /** The folder at the top of the network's files. */
        const val ROOT_FOLDER = "root"
    }
}
