/*
 * Runs a new server search each time the shared SearchViewModel's query changes and lists the
 * results as tappable text rows. Each result is a pair of a label and a click action, built by
 * results according to the kind in the arguments, and Rows only shows the labels and calls the
 * actions. The companion's factory methods are the only way the arguments get set, and they fix
 * the kind, the network and, for files, the folder.
 */
package com.vallelix.feature.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallelix.api.webservice.NetworkService
import com.vallelix.error.ErrorHandler
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.module.data.model.domain.FileDownload
import com.vallelix.ui.activities.GroupActivity
import com.vallelix.usecase.DownloadFileUseCaseCo
import com.vallelix.util.PermissionUtil
import com.vallelix.util.SharedStorageUtils
import dagger.android.support.AndroidSupportInjection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import nl.vallelix.vallelix.R
import javax.inject.Inject

/**
 * The server's results for the search screen's query: the network's users, its groups of one kind
 * (or only the signed-in user's), or the files of a folder. A row opens what the app has for it.
 */
class SearchResultsFragment : Fragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var networkService: NetworkService

    @Inject
    lateinit var sharedStorageUtils: SharedStorageUtils

    @Inject
    lateinit var downloadFileUseCase: DownloadFileUseCaseCo

    /**
     * One adapter for the fragment; each new result list replaces the previous one.
     */
    private val rows = Rows()

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to the activity, so it is the same instance the activity and its other fragments
        // get.
        val search = ViewModelProvider(requireActivity(), viewModelFactory)[SearchViewModel::class.java]
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a search still running when a newer query comes, and the
            // collection stops with the fragment's view.
            search.query.collectLatest { query ->
                try {
                    rows.show(results(query))
                } catch (e: Exception) {
                    // A cancelled search is not an error to show; other failures go to the error
                    // handler and the old rows stay.
                    if (e !is CancellationException) ErrorHandler.handleError(requireActivity(), e)
                }
            }
        }
        return RecyclerView(requireContext()).apply {
            id = R.id.searchResultsRecyclerView
            layoutManager = LinearLayoutManager(context)
            adapter = rows
        }
    }

    /**
     * Returns each result's label with what a tap on it does; the actions capture the network and
     * context of this call.
     */
    private suspend fun results(query: String): List<Pair<String, () -> Unit>> {
        val arguments = requireArguments()
        // The files of a folder come without the network, which is then the current one.
        val networkEid = arguments.getString(NETWORK_EID) ?: sharedStorageUtils.networkEid!!
        val context = requireContext()
        // Any kind other than users and files is a group kind passed on to the server, with MINE
        // limiting it to the signed-in user's groups.
        return when (val kind = arguments.getString(KIND)!!) {
            USERS -> networkService.searchUsers(networkEid, query).map { user ->
                user.name to { startActivity(UserActivity.getStartIntent(context, networkEid, user.eid)) }
            }
            FILES -> networkService.searchFiles(networkEid, arguments.getString(FOLDER_EID)!!, query).map { file ->
                file.name to {
                    // The download starts only when ensureStoragePermission returns true.
                    if (PermissionUtil.ensureStoragePermission(requireActivity())) {
                        downloadFileUseCase.download(FileDownload(file.fileUrl!!, file.name, file.mimeType))
                    }
                }
            }
            else -> networkService.searchGroups(networkEid, query, kind, arguments.getBoolean(MINE)).map { group ->
                group.name to { startActivity(GroupActivity.getStartIntent(context, networkEid, group.eid)) }
            }
        }
    }

    private class Rows : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items = emptyList<Pair<String, () -> Unit>>()

        /**
         * Replaces the whole list and redraws every row, with no diffing.
         */
        fun show(newItems: List<Pair<String, () -> Unit>>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            val padding = resources.getDimensionPixelSize(R.dimen.view_default_margin)
            setPadding(padding, padding, padding, padding)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = items[position].first
            // The click reads items at tap time by the position bound here.
            holder.itemView.setOnClickListener { items[position].second() }
        }
    }

    companion object {
        private const val KIND = "kind"
        private const val NETWORK_EID = "networkEid"
        private const val MINE = "mine"
        private const val FOLDER_EID = "folderEid"
        private const val USERS = "users"
        private const val FILES = "files"

        /**
         * NETWORK_EID stays null for a files search, which makes results fall back to the current
         * network.
         */
        private fun of(kind: String, networkEid: String?, mine: Boolean = false, folderEid: String? = null) = SearchResultsFragment().apply {
            arguments = bundleOf(KIND to kind, NETWORK_EID to networkEid, MINE to mine, FOLDER_EID to folderEid)
        }

        fun getNetworkUsersInstance(networkEid: String) = of(USERS, networkEid)

        /**
         * Searches every group of kind group in the network, not only the user's.
         */
        fun ofSearch(networkEid: String) = of("group", networkEid)

        /** The screen searches always: [isSearching] is true. */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(parentFolderEid: String, isSearching: Boolean) = of(FILES, null, folderEid = parentFolderEid)

        /**
         * These three search only the user's own groups of each kind.
         */
        fun ofSearchMyBasicGroups(networkEid: String) = of("group", networkEid, mine = true)

        fun ofSearchMyBusinessUnits(networkEid: String) = of("business_unit", networkEid, mine = true)

        fun ofSearchMyDepartments(networkEid: String) = of("department", networkEid, mine = true)
    }
}
